/*
 * Shows a swipeable pager of business cards built from a list of image sources passed in the
 * intent, and lets the user share or save the card on screen. PageAdapter loads each image and
 * stores its bitmap on the shared BusinessCard objects. It then flips the enableButtons LiveData,
 * which turns both buttons on. The page-scroll callback keeps currentPage in step and blends the
 * background and button colours between pages. Share writes the bitmap to a cache file and sends
 * it through a content URI. Save asks for storage permission if needed, writes a JPEG to external
 * storage and then opens it for viewing.
 */
package com.torrino.pagaar.ui.business_card;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.BusinessCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class BusinessCardsActivity extends AppCompatActivity {

  /**
   * Identifies this screen's permission request when the result comes back to
   * onRequestPermissionsResult.
   */
  private static final int STORAGE_REQUEST_CODE = 1010;
  ViewPager2 viewPager;
  PageAdapter pageAdapter;
  ArrayList<String> imageList;
  ArrayList<BusinessCard> businessCards;
  MaterialButton downloadButton;
  MaterialButton shareButton;
  RelativeLayout relativeLayout;
  OutputStream outputStream;
  String pathString;
  /**
   * pageColors and buttonColors are parallel, so index i gives page i's background and button
   * tint, and both hold four entries.
   */
  Integer[] pageColors = null;
  Integer[] buttonColors = null;

  String[] storagePermission;
  ArgbEvaluator argbEvaluator = new ArgbEvaluator();
  /**
   * Starts false, and the adapter sets it to true after any card's bitmap arrives. The observer
   * only ever enables the buttons and never disables them.
   */
  MutableLiveData<Boolean> enableButtons = new MutableLiveData<>();
  int currentPage = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_business_cards);
    downloadButton = findViewById(R.id.btn_download);
    shareButton = findViewById(R.id.btn_share);
    relativeLayout = findViewById(R.id.relative_layout);
    enableButtons.setValue(false);

    Integer[] page_colors = {
      getResources().getColor(R.color.view_pager_bg_5),
      getResources().getColor(R.color.view_pager_bg_1),
      getResources().getColor(R.color.view_pager_bg_2),
      getResources().getColor(R.color.view_pager_bg_4)
    };

    Integer[] button_colors = {
      getResources().getColor(R.color.button_bg_5),
      getResources().getColor(R.color.button_bg_1),
      getResources().getColor(R.color.button_bg_2),
      getResources().getColor(R.color.button_bg_4)
    };
    pageColors = page_colors;
    buttonColors = button_colors;
    // Each entry becomes a card with a null bitmap, and that bitmap is filled in later by the
    // adapter's image load.
    imageList = getIntent().getStringArrayListExtra("fileName");
    businessCards = new ArrayList<>();
    for (int i = 0; i < imageList.size(); i++) {
      businessCards.add(new BusinessCard(imageList.get(i), null));
    }

    shareButton.setOnClickListener(
        view -> {
          // A card still loading has no bitmap yet, so it can be shared once it shows.
          if (businessCards.get(currentPage).getBitmap() == null) {
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
            return;
          }
          try {
            // Every share reuses images/image.png in the cache directory and overwrites the
            // previous file. mkdirs does nothing once the folder exists.
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();

            FileOutputStream fileOutputStream = new FileOutputStream(file + "/image.png");
            businessCards
                .get(currentPage)
                .getBitmap()
                .compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The stream is closed before the URI is handed out, so the receiving app reads a
            // complete PNG.
            fileOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }

          File imagePath = new File(this.getCacheDir(), "images");
          Uri newFile =
                  FileProvider.getUriForFile(
                          this, "com.torrino.pagaar.provider", new File(imagePath, "image.png"));
          if (newFile != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Without this grant the chosen app could not open the content URI that the
            // FileProvider returns.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(newFile, getContentResolver().getType(newFile));
            shareIntent.putExtra(Intent.EXTRA_STREAM, newFile);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
          }
        });

    // The permission is checked before each save, so a grant given earlier lets later taps save at
    // once.
    storagePermission = new String[] {WRITE_EXTERNAL_STORAGE};

    downloadButton.setOnClickListener(
        view -> {
          // When the permission is missing, the save is deferred to onRequestPermissionsResult.
          // That saves the card at currentPage at that later moment.
          if (!checkStoragePermission()) {
            requestStoragePermission();
          } else {
            try {
              saveImage(businessCards.get(currentPage).getBitmap());
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        });

    // Both buttons start disabled and are switched on by the observer once the first bitmap has
    // loaded.
    shareButton.setEnabled(false);
    downloadButton.setEnabled(false);
    enableButtons.observe(
        this,
        value -> {
          if (value) {
            shareButton.setEnabled(true);
            downloadButton.setEnabled(true);
          }
        });

    pageAdapter = new PageAdapter(businessCards, BusinessCardsActivity.this, enableButtons);
    viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(pageAdapter);
    viewPager.setClipToPadding(false);
    viewPager.setClipChildren(false);
    // Keeps up to three pages bound on each side, so their image loads start before the user
    // swipes to them.
    viewPager.setOffscreenPageLimit(3);
    // The first child is the pager's inner scrolling view, and this removes its edge glow at both
    // ends.
    viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
    CompositePageTransformer transformer = new CompositePageTransformer();
    // Adds 30 px of space between neighbouring pages.
    transformer.addTransformer(new MarginPageTransformer(30));
    transformer.addTransformer(
        (page, position) -> {
          // r is 1 for the centred page and 0 one page away, so the scale runs from 1.0 down to
          // 0.85. A page at position 0.5 gets 0.925.
          float r = 1 - Math.abs(position);
          page.setScaleY(0.85f + r * 0.15f);
        });

    viewPager.setPageTransformer(transformer);

    viewPager.registerOnPageChangeCallback(
        new ViewPager2.OnPageChangeCallback() {
          @Override
          public void onPageScrollStateChanged(int state) {}

          @Override
          public void onPageSelected(int position) {}

          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, currentPage follows the leftmost visible page, so a button pressed
            // mid-swipe acts on that page.
            currentPage = position;
            // The blend runs only while a next colour exists in the arrays and a next page exists
            // in the adapter. For example, position 1 with offset 0.5 paints the halfway mix of
            // pageColors[1] and pageColors[2].
            if (position < pageAdapter.getItemCount() - 1
                && position < pageColors.length - 1) {
              viewPager.setBackgroundColor(
                  (int)
                      argbEvaluator.evaluate(
                          positionOffset, pageColors[position], pageColors[position + 1]));

              relativeLayout.setBackgroundColor(
                  (int)
                      argbEvaluator.evaluate(
                          positionOffset, pageColors[position], pageColors[position + 1]));

              downloadButton.setBackgroundTintList(
                  ColorStateList.valueOf((int)
                      argbEvaluator.evaluate(
                          positionOffset, buttonColors[position], buttonColors[position + 1])));

              shareButton.setBackgroundTintList(
                  ColorStateList.valueOf((int)
                      argbEvaluator.evaluate(
                          positionOffset, buttonColors[position], buttonColors[position + 1])));
            } else {
              // On the last page of the adapter or of the colour arrays, everything is fixed to
              // the arrays' final colours. The same happens with more than four cards, for every
              // page past the third.
              viewPager.setBackgroundColor(pageColors[pageColors.length - 1]);
              relativeLayout.setBackgroundColor(pageColors[pageColors.length - 1]);
              downloadButton.setBackgroundTintList(ColorStateList.valueOf(buttonColors[buttonColors.length - 1]));
              shareButton.setBackgroundTintList(ColorStateList.valueOf(buttonColors[buttonColors.length - 1]));
            }
          }
        });
  }

  /**
   * The answer arrives asynchronously in onRequestPermissionsResult with STORAGE_REQUEST_CODE.
   */
  private void requestStoragePermission() {
    ActivityCompat.requestPermissions(this, storagePermission, STORAGE_REQUEST_CODE);
  }

  private boolean checkStoragePermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Writes the bitmap as a JPEG into a Vetan folder at the external storage root, then opens it in
   * a viewer. It can throw IOException from flush or close, which the callers catch and only log.
   */
  private void saveImage(Bitmap finalBitmap) throws IOException {
    // A card still loading has no bitmap yet, so it can be saved once it shows.
    if (finalBitmap == null) {
      Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
      return;
    }

    Toast.makeText(this, getString(R.string.downloading_business_card), Toast.LENGTH_SHORT).show();
    File externalStorage = Environment.getExternalStorageDirectory();
    File myDir = new File(externalStorage.getAbsolutePath() + "/Vetan/");

    // mkdir creates only this last folder level and returns quietly if it already exists.
    myDir.mkdir();
    // The name depends only on the page index, so saving page 2 twice overwrites
    // BusinessCard2.jpg.
    String fname = "BusinessCard" + currentPage + ".jpg";
    File file = new File(myDir, fname);
    pathString =
        externalStorage.getAbsolutePath()
            + "/Vetan/"
            + "BusinessCard"
            + currentPage
            + ".jpg";

    try {
      outputStream = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Toast.makeText(this, R.string.business_card_not_saved, Toast.LENGTH_SHORT).show();
      return;
    }

    // Quality 100 is the highest JPEG setting.
    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

    outputStream.flush();

    outputStream.close();

    // pathString holds the same path as file, and it is passed on so the saved image opens right
    // away.
    viewImage(pathString);
  }

  /**
   * Wraps the file in a content URI using the package name plus ".provider" as the authority, and
   * asks the user to pick an app to view it. The read grant lets that app open the URI.
   */
  public void viewImage(String fileUrl) {
    File imageFileToShare = new File(fileUrl);
    Uri fileUri =
            FileProvider.getUriForFile(
                    BusinessCardsActivity.this,
                    getApplicationContext().getPackageName() + ".provider",
                    imageFileToShare);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(fileUri, "image/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    startActivity(Intent.createChooser(intent, "Open Image Using :"));
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only this screen's storage request is handled, and other request codes are ignored.
    switch (requestCode) {
      case STORAGE_REQUEST_CODE:
        // An empty result array means the request ended without an answer, and then nothing
        // happens.
        if (grantResults.length > 0) {
          boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
          if (writeStorageAccepted) {
            try {
              // Saves the card shown now, which may differ from the one on screen when the button
              // was tapped.
              saveImage(businessCards.get(currentPage).getBitmap());
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
          }
        }
    }
  }
}
