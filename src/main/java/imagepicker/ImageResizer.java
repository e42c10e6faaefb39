/*
 * Stores and loads per-owner widget configuration, guards the PIN file, and downscales picked
 * images into the app cache. A placement works from a claim: loadWidgetConfig returns a
 * WidgetConfigPreference only when the storage key matches the active owner and instance and the
 * config is not yet bound, and placeWidget later requires that owner and the stored string to be
 * unchanged before writing. PIN reads and deletes take the lock on the shared WidgetStorage
 * instance. resizeImage reads the image bounds, computes an aspect-preserving target, decodes with
 * a power-of-two sample size, then hands off to saveScaledBitmap and copies Exif into the result.
 */
package imagepicker;

import app.widget.SessionPrefs;
import app.widget.WidgetConfigPreference;
import app.widget.WidgetStorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

import util.Checks;

import org.json.JSONException;
import org.json.JSONObject;

import exif.ExifCopier;
import media.FileUri;
import plugin.PluginBinding;
import kotlin.text.StringsKt;

public final class ImageResizer {
  public final Context context;

  public ImageResizer(PluginBinding activityPluginBinding, ExifCopier exifCopier) {
    this.context = activityPluginBinding;
  }

  public ImageResizer(Context context) {
    this.context = context;
  }

  /** Commits the claimed widget configuration and saves the widget record; on failure the
   *  claim and the widget binding are rolled back and the error is rethrown. */
  public void placeWidget(WidgetConfigPreference claim, String instanceId, int appWidgetId,
                   String widgetJson, String payloadBase64) throws java.io.IOException,
                                                                   org.json.JSONException {
    String key = claim.storageKey;
    // Objects.equals lets a null active user pass only when the claim's owner is also null.
    if (!Objects.equals(SessionPrefs.getActiveUserId(context), claim.ownerAuthUserId)) {
      throw new IllegalStateException("Widget placement requires its own released session");
    }
    SharedPreferences prefs =
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    String prefKey = "flutter." + key;
    // Compare-and-set check: the stored string must still equal the exact value captured when the
    // claim was loaded, encrypted or not.
    if (!Objects.equals(prefs.getString(prefKey, null), claim.encryptedValue)) {
      throw new IllegalStateException("Widget configuration changed before placement");
    }
    // Store the encrypted widget configuration before saving the widget record.
    String encryptedValue = SessionPrefs.prefsHelper.encrypt(key, widgetJson);
    // commit() writes synchronously and returns false on failure, so the config is known to be
    // saved before the widget record is written.
    if (!prefs.edit().putString(prefKey, encryptedValue).commit()) {
      throw new IllegalStateException("Widget placement could not be saved");
    }
    try {
      WidgetStorage.shared.saveWidget(
          context, instanceId, appWidgetId, claim.ownerAuthUserId, widgetJson, payloadBase64);
    } catch (Exception e) {
      // Rollback runs before the rethrow, so the caller still sees the original exception from
      // saveWidget.
      SessionPrefs.clearWidgetInstance(context, instanceId);
      WidgetStorage.shared.unbind(context, instanceId, appWidgetId);
      throw e;
    }
  }

  /** Pending configuration stored under [storageKey] for the active owner and
   *  [expectedInstanceId] that is not yet bound to an AppWidget id, or null. */
  public WidgetConfigPreference loadWidgetConfig(String expectedInstanceId, String storageKey) {
    String activeOwner = SessionPrefs.getActiveUserId(context);
    // With no active user there is no owner to derive the key from, so nothing can be claimed.
    if (activeOwner == null) return null;
    // Owner id as used in storage keys: trimmed, with unsafe characters replaced.
    String trimmedOwner = StringsKt.trim((CharSequence) activeOwner).toString();
    Pattern pattern = Pattern.compile("[^A-Za-z0-9_-]");
    // Each character outside letters, digits, underscore and hyphen becomes one underscore, e.g. "
    // a.b@c " trims to "a.b@c" and becomes "a_b_c".
    String sanitizedOwner = pattern.matcher(trimmedOwner).replaceAll("_");
    // The key must be exactly the one derived from the active owner and instance, so a key for
    // another owner or instance yields null.
    if (!storageKey.equals("pelsatec.widget_instance_config." + sanitizedOwner + "." + expectedInstanceId)) {
      return null;
    }
    SharedPreferences prefs =
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    // The Flutter shared_preferences plugin stores its entries under a "flutter." prefix in this
    // preferences file.
    String stored = prefs.getString("flutter." + storageKey, null);
    if (stored == null) return null;
    // Plain values are accepted as-is; only values the helper recognises as encrypted are
    // decrypted.
    String raw = SessionPrefs.prefsHelper.isEncrypted(stored)
        ? SessionPrefs.prefsHelper.decrypt(storageKey, stored) : stored;
    JSONObject config;
    try {
      config = new JSONObject(raw);
    } catch (JSONException e) {
      // sneakyThrow lets the checked JSONException escape although this method declares no
      // exceptions.
      throw sneakyThrow(e);
    }
    // optString gives "" for a missing id, and isNull is true for both an absent and a JSON-null
    // appWidgetId, so only unbound configs qualify.
    if (config.optString("instanceId").equals(expectedInstanceId) && config.isNull("appWidgetId")) {
      // The undecrypted stored string is kept so placeWidget can detect a later change by
      // comparing it.
      return new WidgetConfigPreference(storageKey, stored, config, activeOwner);
    }
    return null;
  }

  /** Verified owner stored for [applicationKey]. */
  public String getAdmittedOwner(String applicationKey) {
    return WidgetStorage.shared.readVerified(context, applicationKey, SessionPrefs::getActiveUserId);
  }

  /** Reads the stored PIN entry for [applicationKey]. */
  public String readPin(String applicationKey) {
    WidgetStorage storage = WidgetStorage.shared;
    String pin;
    // Same monitor as deletePin, so a read and a delete made through this class cannot interleave.
    synchronized (storage) {
      pin = storage.readFile(context, applicationKey, "pin");
    }
    return pin;
  }

  /** Deletes the stored PIN entry for [applicationKey]. */
  public void deletePin(String applicationKey) {
    WidgetStorage storage = WidgetStorage.shared;
    synchronized (storage) {
      // AtomicFile.delete removes the file together with its backup copy.
      new AtomicFile(WidgetStorage.fileFor(context, applicationKey, "pin")).delete();
    }
  }

  /**
   * Returns imagePath unchanged when no resize is needed or decoding fails, otherwise the path of
   * a new scaled file in the cache directory.
   */
  public String resizeImage(
      String imagePath, Double maxWidth, Double maxHeight, int imageQuality) {
    // Read only the bounds of the original image
    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated and
    // the return value is null.
    boundsOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, boundsOptions);

    float rawWidth = boundsOptions.outWidth;
    float rawHeight = boundsOptions.outHeight;

    Checks.checkDimension(rawWidth, "width");
    Checks.checkDimension(rawHeight, "height");

    // If we're not needing to do a resize, return early
    if (rawWidth == -1
        || rawHeight == -1
        || (maxWidth == null && maxHeight == null && imageQuality >= 100)) {
      return imagePath;
    }

    // Get the name of the original file
    String[] pathParts = imagePath.split("/");
    String imageName = pathParts[pathParts.length - 1];

    // Determine proportional dimensions
    double positiveWidth = rawWidth;
    double positiveHeight = rawHeight;
    double resolutionAspect = positiveWidth / positiveHeight;

    boolean limitWidth = maxWidth != null;
    boolean limitHeight = maxHeight != null;
    // A limit is rounded and never exceeds the raw size, so images are never enlarged.
    double maximumWidth = limitWidth ? Math.min(positiveWidth, Math.round(maxWidth))
        : positiveWidth;
    double maximumHeight =
        limitHeight ? Math.min(positiveHeight, Math.round(maxHeight)) : positiveHeight;

    boolean requiresWidthScaling = limitWidth && maxWidth < positiveWidth;
    boolean requiresHeightScaling = limitHeight && maxHeight < positiveHeight;
    if (requiresWidthScaling || requiresHeightScaling) {
      double widthFromHeight = maximumHeight * resolutionAspect;
      double heightFromWidth = maximumWidth / resolutionAspect;
      // For 4000x3000 with limits 1000x1000: widthFromHeight is about 1333 and heightFromWidth is
      // 750, and since 750 is not above 1000 the height becomes 750, giving 1000x750.
      if (heightFromWidth > maximumHeight) {
        maximumWidth = Math.round(widthFromHeight);
      } else {
        maximumHeight = Math.round(heightFromWidth);
      }
    }

    float targetWidth = (float) maximumWidth;
    float targetHeight = (float) maximumHeight;
    Checks.checkDimension(targetWidth, "width");
    Checks.checkDimension(targetHeight, "height");

    // Choose a power-of-two sample size for decoding
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    int requestedWidth = (int) targetWidth;
    int requestedHeight = (int) targetHeight;
    int outHeight = boundsOptions.outHeight;
    int outWidth = boundsOptions.outWidth;
    int inSampleSize = 1;
    // The loop stops once halving again would make a side smaller than the target, so the decoded
    // bitmap is at least as large as the target. For 4000x3000 to 1000x750 the halves are
    // 2000x1500, the size grows 1, 2, 4, and stops at 4.
    if (outHeight > requestedHeight || outWidth > requestedWidth) {
      int halfHeight = outHeight / 2;
      int halfWidth = outWidth / 2;
      while (halfHeight / inSampleSize >= requestedHeight
          && halfWidth / inSampleSize >= requestedWidth) {
        inSampleSize *= 2;
      }
    }
    decodeOptions.inSampleSize = inSampleSize;
    Bitmap scaledBmp = BitmapFactory.decodeFile(imagePath, decodeOptions);

    // Decoding failure falls back to the original file rather than throwing.
    if (scaledBmp == null) {
      return imagePath;
    }

    File scaledFile = null;
    try {
      scaledFile = saveScaledBitmap(
          scaledBmp, (double) targetWidth, (double) targetHeight, imageQuality, imageName);
      final String path = scaledFile.getPath();

      try {
        ExifCopier.copyExif(new FileUri(imagePath), new FileUri(path));
      } catch (Exception exifCopyFailure) {
        Log.e("ImageResizer",
            "Error preserving Exif data on selected image: " + exifCopyFailure);
      }

      return scaledFile.getPath();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public File saveScaledBitmap(
      Bitmap bitmap, Double width, Double height, int imageQuality, String imageName)
      throws IOException {
    // Sizes are truncated by intValue, and filter=false selects unfiltered nearest-neighbour
    // scaling.
    Bitmap resizedBitmap =
        Bitmap.createScaledBitmap(bitmap, width.intValue(), height.intValue(), false);

    // The file name is prefixed with "scaled_", so a later call with the same image name
    // overwrites the earlier output.
    String scaledImageName = "/scaled_" + imageName;
    File file = new File(context.getCacheDir(), scaledImageName);

    Bitmap.CompressFormat compressFormat;
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // Bitmaps with alpha are written as PNG, which is lossless, so imageQuality has no effect for
    // them.
    if (resizedBitmap.hasAlpha()) {
      Log.d(
          "ImageResizer",
          "image_picker: compressing is not supported for type PNG. Returning the image with"
              + " original quality");
      compressFormat = Bitmap.CompressFormat.PNG;
    } else {
      compressFormat = Bitmap.CompressFormat.JPEG;
    }
    // The whole image is compressed into memory first and then written in one call.
    resizedBitmap.compress(compressFormat, imageQuality, outputStream);
    // Write the compressed bitmap to a file
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    FileOutputStream fileOutput = new FileOutputStream(file);
    try {
      fileOutput.write(outputStream.toByteArray());
    } finally {
      // Closing in finally releases the file handle even when the write throws.
      fileOutput.close();
    }

    return file;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
