Hello ${name}, you have ${count} new notices.
