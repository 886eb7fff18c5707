/*
 * Empty device admin receiver; MyBroadcastRAMBoostReceiver checks that it is active before
 * locking.
 */
package ixlara.fastcharger.batterysaver.widget;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver {

}
