/*
 * An abstract base holding PageCalculator, which derives paging figures from a row count.
 */
package com.dc.base.core.dao;

/**
 * Base of the DAO supports; holds the page arithmetic.
 */
public abstract class JsictDaoSupport {

	/**
	 * Page figures for a page number and size over a row count. The page number is kept within
	 * 1..totalPages; a missing or non-positive size means one page holding every row.
	 */
	public static class PageCalculator {
		private final int pageNo;
		private final int pageSize;
		private final int totalRowsCount;
		private final int totalPages;

		public PageCalculator(Integer pageNo, Integer pageSize, Integer totalRowsCount) {
			// Negative or null counts become 0. With 25 rows and size 10, pages = (25+9)/10 = 3,
			// and a requested page 5 is clamped to 3. With a null size, pageSize is 25 and there
			// is one page. With 0 rows and no size, the pageSize == 0 branch gives one page.
			this.totalRowsCount = totalRowsCount == null || totalRowsCount < 0 ? 0 : totalRowsCount;
			this.pageSize = pageSize == null || pageSize <= 0 ? this.totalRowsCount : pageSize;
			long pages = this.pageSize == 0 ? 1 : (this.totalRowsCount + (long) this.pageSize - 1) / this.pageSize;
			this.totalPages = (int) Math.max(1, pages);
			int no = pageNo == null ? 1 : pageNo;
			this.pageNo = Math.min(Math.max(no, 1), this.totalPages);
		}

		public int getFirstResult() {
			// Long arithmetic keeps a large page times a large size from overflowing before the
			// cap. In the example above, page 3 gives (3-1)*10 = 20.
			return (int) Math.min((pageNo - 1L) * pageSize, Integer.MAX_VALUE);
		}

		public int getPageSize() {
			return pageSize;
		}

		public int getPageNo() {
			return pageNo;
		}

		public int getTotalRowsCount() {
			return totalRowsCount;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
