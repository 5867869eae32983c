/*
 * Derives a tile's height from its width, truncating twice: width 101 gives 75, then 142.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;

public final class TileWidthCalculator extends TileSizer {

  @Override
  public int heightForWidth(int width) {
    return (int) ((int) (width * 0.75) * 1.9f);
  }
}
