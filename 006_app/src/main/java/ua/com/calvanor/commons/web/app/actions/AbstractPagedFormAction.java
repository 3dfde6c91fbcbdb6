package ua.com.calvanor.commons.web.app.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Entity action with pagination support.
 * 
 * @param <T>
 *            type of item to page.
 */
public abstract class AbstractPagedFormAction<T> extends AbstractWebApplicationAction {
    private static final long serialVersionUID = 1L;

    /**
     * Can be used as return from {@link #getPageNumbers()} when there is only
     * one page to view.
     */
    private static final List<Integer> SINGLE_PAGE = Collections.unmodifiableList(Collections.singletonList(1));

    /**
     * Default number of first page
     */
    protected static int DEFAULT_START_PAGE_NUM = 1;

    /**
     * Pages border
     */
    private int pagesCount = 1;

    /**
     * Currently selected page number
     */
    private int currentPageNum = AbstractPagedFormAction.DEFAULT_START_PAGE_NUM;

    /**
     * List of numbers of all created pages
     */
    private List<Integer> pageNumbers = AbstractPagedFormAction.SINGLE_PAGE;

    /**
     * List of items on current page
     */
    private List<T> currentPageItems;

    /**
     * Refresh items on current page and set it into items on current page
     * property
     */
    protected synchronized void refreshSelectedPage() {
        if (getPagesCount() > 1) {
            // Page n holds indexes from (n-1)*perPage up to min(n*perPage, size), exclusive. For
            // example, 23 items at 10 per page makes page 3 subList(20, 23). The copy detaches the
            // page from the full list. pagesCount must match the current item count, or subList
            // throws when the list has shrunk.
            currentPageItems = new ArrayList<T>(getAllItems().subList((getCurrentPageNum() - 1)
                    * getItemsCountPerPage(),
                    Math.min(getCurrentPageNum() * getItemsCountPerPage(), getAllItems().size())));
        } else {
            // With a single page the full list itself is exposed, not a copy, and it may be null.
            currentPageItems = getAllItems();
        }
    }

    /**
     * Select first page border of pages. If page border not set then first page is
     * first page of all existing pages.
     */
    public synchronized void selectFirst() {
        selectPage(DEFAULT_START_PAGE_NUM);
    }

    /**
     * Select previous page. If current page is first page then the current
     * page is same as previous.
     */
    public synchronized void selectPrev() {
        if (getCurrentPageNum() > DEFAULT_START_PAGE_NUM) {
            selectPage(getCurrentPageNum() - 1);
        }
    }

    /**
     * Select next page. If current page is last page then the current page is
     * same as next.
     */
    public synchronized void selectNext() {
        if (getCurrentPageNum() < getPagesCount()) {
            selectPage(getCurrentPageNum() + 1);
        }
    }

    /**
     * Select last page of pager.
     */
    public synchronized void selectLast() {
        selectPage(getPagesCount());
    }

    /**
     * Select page by page number. If given page number is out of the range of
     * pager pages then the default start page is selected.
     * 
     * @param pageNum
     *            New selected page number
     */
    public synchronized void selectPage(int pageNum) {
        // Any out-of-range number, including zero or a negative one, falls back to the first page
        // instead of being clamped. Selecting page 7 of 5 therefore shows page 1.
        if (pageNum > 0 && pageNum <= getPagesCount()) {
            currentPageNum = pageNum;
        } else {
            currentPageNum = DEFAULT_START_PAGE_NUM;
        }
        refreshSelectedPage();
    }

    /**
     * Load all existing items. This method used for page and set to current
     * page and pagination
     * 
     * @return List of all existing entities
     */
    public abstract List<T> getAllItems();

    /**
     * Getting list of items on current page.
     * 
     * @return list of items on current page.
     */
    public synchronized List<T> getCurrentPageItems() {
        return currentPageItems;
    }

    protected synchronized void setCurrentPageItems(List<T> items) {
        this.currentPageItems = items;
    }

    /**
     * Getting current page number.
     * 
     * @return current page number.
     */
    public synchronized int getCurrentPageNum() {
        return currentPageNum;
    }

    /**
     * Getting items count that must be displayed on single page
     * 
     * @return items count per page.
     */
    public abstract int getItemsCountPerPage();

    /**
     * Getting pages count
     * 
     * @return border of pages
     */
    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * Set border of pager
     * 
     * @param pagesCount
     *            border of pager
     */
    protected synchronized void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;

        // A count of zero, as when there are no items, still yields the page list [1].
        if (this.pagesCount > 1) {
            Integer[] pages = new Integer[this.pagesCount];
            for (int i = 1; i <= pagesCount; i++) {
                pages[i - 1] = i;
            }

            // Arrays.asList gives a fixed-size list backed by the array.
            this.pageNumbers = Arrays.asList(pages);
        } else {
            this.pageNumbers = SINGLE_PAGE;
        }
    }

    /**
     * Reset pager details and select first page.
     */
    protected void resetPager() {
        // The count must be recomputed first, because selectPage validates against it and
        // refreshes using it.
        computePagesCountFromAllItemsCount();
        selectPage(DEFAULT_START_PAGE_NUM);
    }

    /**
     * Compute page count from all items count in pager.
     * 
     * @return current pages count on pager.
     */
    protected synchronized int computePagesCountFromAllItemsCount() {
        int allItemsCount = getAllItemsCount();
        // Ceiling division done in long: 23 items at 10 per page gives 2 + 1 = 3, 20 gives 2, and
        // 0 gives 0. A per-page count of zero throws ArithmeticException.
        int count = (int) ((long) allItemsCount / getItemsCountPerPage()
                + ((long) allItemsCount % getItemsCountPerPage() > 0 ? 1 : 0));

        setPagesCount(count);

        return count;
    }

    /**
     * Getting list of page numbers.
     * 
     * @return List of all existing page numbers
     */
    public List<Integer> getPageNumbers() {
        return pageNumbers;
    }

    /**
     * Getting total number of items on all pages
     * 
     * @return total number of items
     */
    public int getAllItemsCount() {
        List<T> items = getAllItems();
        if (items != null) {
            return items.size();
        }

        // A null item list counts as zero items.
        return 0;
    }

}
