package com.albedor.android.wemlin.tickets.ui.util;

/**
 * Callback that receives the URL of a clicked link.
 */
public interface UrlCallback {

  /**
   * Called when the receiving end of the URL has been clicked, enabling action to be taken.
   *
   * @param url simply the URL that were clicked on
   */
  void onUrl(String url);

}
