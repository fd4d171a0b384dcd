/*
 * The library's capture activity, unchanged, under a separate class name.
 */
package co.quavidor.app.view;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScannerPortraitActivity extends CaptureActivity {

}
