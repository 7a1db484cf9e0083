/* Stand-in for the device library "uninstall" (libuninstall.so) that MyApplication loads with
 * System.loadLibrary: it gives oms.mmc.uninstall.feedback.NativeUninstallInfo.init a body, so the
 * app runs under Robolectric. It watches for nothing. */
void Java_oms_mmc_uninstall_feedback_NativeUninstallInfo_init(void *env, void *self, void *dir, void *url) { }
