/*
 * Holds three fixed tables of resource ids, for sizes, margins and paddings, each built once in a
 * static initializer.
 */
package resources;

public final class ResourceIds {
  /**
   * Thirteen consecutive id values, in ascending order.
   */
  public static final int[] sizeIds;
  static {
    sizeIds = new int[] {
        2130968648,
        2130968649,
        2130968650,
        2130968651,
        2130968652,
        2130968653,
        2130968654,
        2130968655,
        2130968656,
        2130968657,
        2130968658,
        2130968659,
        2130968660
    };
    }

  /**
   * Eight consecutive id values, in ascending order.
   */
  public static final int[] marginIds;
  static {
    marginIds = new int[] {
        2130968785,
        2130968786,
        2130968787,
        2130968788,
        2130968789,
        2130968790,
        2130968791,
        2130968792
    };
    }

  /**
   * Eighteen consecutive id values, in ascending order.
   */
  public static final int[] paddingIds;
  static {
    paddingIds = new int[] {
        2130968957,
        2130968958,
        2130968959,
        2130968960,
        2130968961,
        2130968962,
        2130968963,
        2130968964,
        2130968965,
        2130968966,
        2130968967,
        2130968968,
        2130968969,
        2130968970,
        2130968971,
        2130968972,
        2130968973,
        2130968974
    };
    }

  
  /**
   * The private constructor keeps this a static holder.
   */
  private ResourceIds() {}
}
