/*
 * Binds the views of the activity_test layout into typed fields, so callers don't need repeated id
 * lookups. inflate builds the view tree from the layout resource and hands its root to bind. bind
 * looks up each required child by id and throws as soon as one is absent. bind can also be called
 * directly on a root that was inflated elsewhere. A successful bind yields a holder whose final
 * public fields expose the buttons and whose getRoot returns the ScrollView root.
 */
package app.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cj.twosome.R;

import viewbinding.ViewLookup;

/** Viewbinding */
public final class ActivityTestBinding {
  /**
   * Root of the inflated tree. bind casts it to ScrollView, so a layout whose root is another view
   * type fails there with ClassCastException.
   */
  private final ScrollView rootView;

  /**
   * There is one final field per button, and each is non-null once construction succeeds, because
   * bind throws for any layout missing one.
   */
  public final Button broadcastButton;

  public final ImageButton btnTestBack;

  public final Button clearDataButton;

  public final Button contactsButton;

  public final Button goAppLockButton;

  public final Button goCaptureBarcodeButton;

  public final Button goCardRegistButton;

  public final Button goReadBarcodeButton;

  public final Button goSettingsButton;

  public final Button imagePickButton;

  public final Button locationButton;

  public final Button pushClearButton;

  public final Button pushTestButton;

  public final Button smsButton;

  public final Button webviewCaptureButton;

  public final Button webviewFaceRegisterButton;

  public final Button webviewFaceVerifyButton;

  /**
   * Reachable only through bind, which has already checked every argument for null.
   */
  private ActivityTestBinding(ScrollView rootView, Button broadcastButton,
      ImageButton btnTestBack, Button clearDataButton,
      Button contactsButton, Button goAppLockButton,
      Button goCaptureBarcodeButton, Button goCardRegistButton,
      Button goReadBarcodeButton, Button goSettingsButton,
      Button imagePickButton, Button locationButton,
      Button pushClearButton, Button pushTestButton,
      RelativeLayout rlTestTitle, Button smsButton,
      Button webviewCaptureButton, Button webviewFaceRegisterButton,
      Button webviewFaceVerifyButton) {
    this.rootView = rootView;
    this.broadcastButton = broadcastButton;
    this.btnTestBack = btnTestBack;
    this.clearDataButton = clearDataButton;
    this.contactsButton = contactsButton;
    this.goAppLockButton = goAppLockButton;
    this.goCaptureBarcodeButton = goCaptureBarcodeButton;
    this.goCardRegistButton = goCardRegistButton;
    this.goReadBarcodeButton = goReadBarcodeButton;
    this.goSettingsButton = goSettingsButton;
    this.imagePickButton = imagePickButton;
    this.locationButton = locationButton;
    this.pushClearButton = pushClearButton;
    this.pushTestButton = pushTestButton;
    this.smsButton = smsButton;
    this.webviewCaptureButton = webviewCaptureButton;
    this.webviewFaceRegisterButton = webviewFaceRegisterButton;
    this.webviewFaceVerifyButton = webviewFaceVerifyButton;
  }

  /**
   * Returns the layout root, typed as ScrollView, for use with setContentView or for adding to a
   * container.
   */
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  public static ActivityTestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTestBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root manually afterwards. This way
    // parent still supplies layout params while bind receives the layout root itself, rather than
    // the parent that inflate returns when it attaches. A null parent with attachToParent true
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityTestBinding bind(View rootView) {
    int id;
    // Each step stores its id in id before searching, so breaking out on the first null leaves id
    // naming the missing view. Lookups run in a fixed order and stop at the first miss. For
    // example, if contacts is absent while broadcast, btn_test_back and clear_data were found, id
    // equals R.id.contacts and the later views are never searched.
    missingId: {
      id = R.id.broadcast;
      Button broadcastButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (broadcastButton == null) {
        break missingId;
      }

      id = R.id.btn_test_back;
      ImageButton btnTestBack = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (btnTestBack == null) {
        break missingId;
      }

      id = R.id.clear_data;
      Button clearDataButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (clearDataButton == null) {
        break missingId;
      }

      id = R.id.contacts;
      Button contactsButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (contactsButton == null) {
        break missingId;
      }

      id = R.id.go_app_lock;
      Button goAppLockButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (goAppLockButton == null) {
        break missingId;
      }

      id = R.id.go_capture_barcode;
      Button goCaptureBarcodeButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (goCaptureBarcodeButton == null) {
        break missingId;
      }

      id = R.id.go_card_regist;
      Button goCardRegistButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (goCardRegistButton == null) {
        break missingId;
      }

      id = R.id.go_read_barcode;
      Button goReadBarcodeButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (goReadBarcodeButton == null) {
        break missingId;
      }

      id = R.id.go_settings;
      Button goSettingsButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (goSettingsButton == null) {
        break missingId;
      }

      id = R.id.image_pick;
      Button imagePickButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (imagePickButton == null) {
        break missingId;
      }

      id = R.id.location;
      Button locationButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.push_clear;
      Button pushClearButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (pushClearButton == null) {
        break missingId;
      }

      id = R.id.push_test;
      Button pushTestButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (pushTestButton == null) {
        break missingId;
      }

      // Required like the buttons, so a layout without this title container cannot be bound.
      id = R.id.rl_test_title;
      RelativeLayout rlTestTitle = (RelativeLayout) ViewLookup.findChildViewById(rootView, id);
      if (rlTestTitle == null) {
        break missingId;
      }

      id = R.id.sms;
      Button smsButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (smsButton == null) {
        break missingId;
      }

      id = R.id.webview_capture;
      Button webviewCaptureButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (webviewCaptureButton == null) {
        break missingId;
      }

      id = R.id.webview_face_register;
      Button webviewFaceRegisterButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (webviewFaceRegisterButton == null) {
        break missingId;
      }

      id = R.id.webview_face_verify;
      Button webviewFaceVerifyButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (webviewFaceVerifyButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast only after all children were
      // found.
      return new ActivityTestBinding((ScrollView) rootView, broadcastButton, btnTestBack,
          clearDataButton, contactsButton, goAppLockButton, goCaptureBarcodeButton,
          goCardRegistButton, goReadBarcodeButton, goSettingsButton, imagePickButton, locationButton,
          pushClearButton, pushTestButton, rlTestTitle, smsButton, webviewCaptureButton,
          webviewFaceRegisterButton, webviewFaceVerifyButton);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies which
    // layout id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
