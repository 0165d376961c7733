/*
 * Groups attribute ids into five static int arrays, mixing platform android.R.attr constants with
 * literal ids; each array is filled once when the class loads.
 */
package state;

public final class AttrIds {
  /**
   * Five platform attributes; their order fixes each attribute's index in the array.
   */
  public static final int[] themeAttrs;
  static {
    themeAttrs = new int[] {
        android.R.attr.textSize,
        android.R.attr.textColor,
        android.R.attr.background,
        android.R.attr.text,
        android.R.attr.drawable
        };
  }
  
  public static final int[] dimenAttrs;
  static {
    dimenAttrs = new int[] {
        2130969008,
        2130969575
        };
  }
  
  public static final int[] iconAttrs;
  static {
    iconAttrs = new int[] {
        2130969502
        };
  }
  
  /**
   * Pairs the platform color attribute with one literal id.
   */
  public static final int[] colorAttrs;
  static {
    colorAttrs = new int[] {
        android.R.attr.color,
        2130969663
        };
  }
  
  /**
   * Eighteen literal ids: one value, then seventeen consecutive ones.
   */
  public static final int[] layoutAttrs;
  static {
    layoutAttrs = new int[] {
        2130969117,
        2130969646,
        2130969647,
        2130969648,
        2130969649,
        2130969650,
        2130969651,
        2130969652,
        2130969653,
        2130969654,
        2130969655,
        2130969656,
        2130969657,
        2130969658,
        2130969659,
        2130969660,
        2130969661,
        2130969662
        };
  }
  
  private AttrIds() {}
}
