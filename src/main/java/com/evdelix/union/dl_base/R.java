package com.evdelix.union.dl_base;

/**
 * Wrapper class for accessing the app resources.
 */
public final class R {

  private R() {}

  /**
   * Wrapper class for accessing the app drawables.
   */
  public static final class drawable {
    public static final int dlhmsdk_download_icon = 2130903054;
    public static final int dlhm_update_button_blue_r6 = 2130903053;

    private drawable() {}
  }

  /**
   * Wrapper class for accessing the app ids.
   */
  public static final class id {

    public static final int dlhm_tv_update_content = 2130968601;
    public static final int dlhm_update_cancel = 2130968602;
    public static final int dlhm_update_install = 2130968603;

    private id() {}
  }
  /**
   * Wrapper class for accessing the app layouts.
   */
  public static final class layout {

    public static final int dlhm_update_tips_native_dialog = 2131034117;

    private layout() {}
  }
  /**
   * Wrapper class for accessing the app xmls.
   */
  public static final class xml {

    public static final int dlhm_file_paths = 2131296256;

    private xml() {}
  }
}
