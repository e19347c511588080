/*
 * Lets a fragment take a back press that BackHandlerHelper passes to it.
 */
package app.zenvato.cn.search.tool;

public interface FragmentBackHandler {
    /**
     * @return true when the fragment used the back press
     */
    boolean onBackPressed();
}
