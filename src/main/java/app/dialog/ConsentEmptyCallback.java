/*
 * A consent-info update failure listener that declares no members of its own.
 */
package app.dialog;

import com.google.android.ump.ConsentInformation;

public final class ConsentEmptyCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
}
