package com.albedor.android.wemlin.tickets.ui.base;

/**
 * Simple container class which describes a button with text and icon.
 */
public final class TextIconPair {
   /**
    * Both values are resource IDs, not literal text or images.
    */
   final int titleRes;
   final int iconRes;

   /**
    * Public constructor.
    * @param text the string resource of the button text
    * @param icon the resource id of the icon
    */
   public TextIconPair(final int text, final int icon) {
      titleRes = text;
      iconRes = icon;
   }
}
