/*
 * Declares the named, versioned features of the SMS API, which getApiFeatures reports and
 * individual calls can require.
 */
package sms.retriever;

import com.google.android.gms.common.Feature;

/**
 * Features of the SMS API.
 */
public final class SmsFeatures {
  /**
   * Each Feature pairs a name with a version number; FEATURES lists all three for getApiFeatures.
   */
  public static final Feature SMS_CODE_AUTOFILL = new Feature("sms_code_autofill", 2L);
  public static final Feature SMS_RETRIEVE = new Feature("sms_retrieve", 1L);
  public static final Feature USER_CONSENT = new Feature("user_consent", 3L);
  public static final Feature[] FEATURES = { SMS_CODE_AUTOFILL, SMS_RETRIEVE, USER_CONSENT };
}
