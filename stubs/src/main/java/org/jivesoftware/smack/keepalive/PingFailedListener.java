// Stand-in for the keep-alive ping listener of aSmack-era Smack (not in smack 3.2.1): told when a ping gets no answer.
package org.jivesoftware.smack.keepalive;

public interface PingFailedListener {
	void pingFailed();
}
