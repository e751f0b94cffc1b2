package com.brivoro.data.widget.gallery;

/**
 * Helper of the card gallery's adapter. The adapter only creates it; the sizing and centring of the
 * cards is done by the gallery's ScaleLayoutManager and PageSnapHelper.
 */
public class CardAdapterHelper {
}
