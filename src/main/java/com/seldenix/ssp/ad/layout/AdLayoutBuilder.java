/*
 * Builds Android view trees for several ad card layouts in code, and publishes the empty slots a
 * caller fills through public View fields. The constructor picks one builder by layout type. Each
 * builder works out a height from the width, splits that space with nested weighted LinearLayouts,
 * records the dp size in sizes, and stores its slots (image frame, title row, button text, icon,
 * logo overlay) in the shared fields. All builders share the helpers that create weighted layouts,
 * round corners and convert dp to pixels with the Context's density. createShakeView and
 * setBlurredBackground are separate entry points: the first builds a shake overlay, the second
 * adds a darkened, possibly blurred bitmap behind content. Calling another builder later
 * overwrites the fields it sets, and fields it doesn't set keep their earlier values.
 */
package com.seldenix.ssp.ad.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.device.DeviceMetrics;
import com.seldenix.ssp.ad.progress.ShakeAdView;
import com.seldenix.ssp.ad.progress.ShakeAdView.ShakeCallback;

public class AdLayoutBuilder {
   /**
    * Used to create every view and to read the display density. When it is null, both layout
    * factories return null and dpToPx treats dp values as pixels.
    */
   public Context context;
   /**
    * Card width in dp. Builders pass it through dpToPx for the root width, and they scale heights,
    * overlay slot sizes, shake sizes and text-size thresholds from it.
    */
   public int screenWidth;
   /**
    * Compared in styles two, four and six against 0.9 × height in pixels / 16. When it reaches
    * that value, the card grows by 25 dp and the title row gets 49 weight units instead of 24.
    */
   public int textSizeLevel;
   /**
    * Chosen by the constructor: values 1 to 6 select a builder, and any other value builds
    * nothing. createShakeView also reads this field to leave out its logo for types 2 and 3.
    */
   public int layoutType = 0;
   /**
    * Read only by buildStyleFour. The value 2 gives two image frames; any other value gives three.
    */
   public int adMode = 0;
   /**
    * When true, every builder adds 0.1 × width to the card height and appends a 36-weight strip
    * below the main row.
    */
   public boolean isLarge = false;
   /**
    * Outermost vertical LinearLayout, sized to width × height in pixels. The caller attaches this
    * view.
    */
   public View rootLayout = null;
   /**
    * Set by every builder to the FrameLayout that fills the main image box. In style four it holds
    * the row of several image boxes.
    */
   public View imageFrame = null;
   public View contentLayout = null;
   public View bodyLayout = null;
   public View actionLayout = null;
   public View bottomLayout = null;
   /**
    * Which view ends up here depends on the style. Styles two, three and four use the leftmost
    * cell of the button row. Style one and style six use a bottom-left overlay frame, set by
    * buildStyleOne itself or by buildLogoSection(true).
    */
   public View badgeLayout = null;
   /**
    * Set only by buildStyleSix when multipleImages is true: the 32-weight cell at the start of its
    * section row.
    */
   public View extraLayout = null;
   /**
    * Not the whole strip but its centred 336-weight middle column. Set only when isLarge is true.
    */
   public View sideLayout = null;
   /**
    * leftImageFrame, rightImageFrame and thirdImageFrame are set only by buildStyleFour. In its
    * three-image mode rightImageFrame is the centre box and thirdImageFrame the right one.
    */
   public View leftImageFrame = null;
   public View rightImageFrame = null;
   public View thirdImageFrame = null;
   /**
    * logoFrame, dividerFrame, iconFrame, overlayFrame and bottomFrame are overlay slots filled by
    * buildLogoSection, or by buildStyleOne for the slots it builds itself.
    */
   public View logoFrame = null;
   public View dividerFrame = null;
   public View iconFrame = null;
   public View overlayFrame = null;
   public View emptyFrame = null;
   public View placeholderView = null;
   public View bottomFrame = null;
   /**
    * Replaced on each createShakeView call that builds a layout, so it refers to the most recent
    * shake overlay.
    */
   public ShakeAdView shakeView;
   // width and height of the built layout in dp
   public int[] sizes = new int[2];

   /**
    * split is read only for layout type 6, where it becomes buildStyleSix's multipleImages flag.
    */
   public AdLayoutBuilder(Context ctx, int width, int layoutType, int textLevel, int mode, boolean isLarge, boolean split) {
      this.context = ctx;
      this.screenWidth = width;
      this.layoutType = layoutType;
      this.textSizeLevel = textLevel;
      this.adMode = mode;
      this.isLarge = isLarge;
      // Types 1 and 5 share buildStyleOne and differ only in whether the image comes before or
      // after the text column.
      switch (layoutType) {
         case 1:
            buildStyleOne(true);
            break;
         case 2:
            buildStyleTwo();
            break;
         case 3:
            buildStyleThree();
            break;
         case 4:
            buildStyleFour();
            break;
         case 5:
            buildStyleOne(false);
            break;
         case 6:
            buildStyleSix(split);
            break;
      }
      // The builder has already filled sizes[1]. For an unknown type, sizes[1] stays 0 and
      // rootLayout stays null.
      sizes[0] = width;
   }

   /**
    * Builds a card with a title row above a strip of two or three image boxes (chosen by adMode),
    * then a button row. The card is 0.43 × width tall, or 0.53 × width when large. It grows by 25
    * dp with a two-line title row when textSizeLevel reaches the threshold derived from that
    * height.
    */
   public final void buildStyleFour() {
      // Heights use fixed fractions of the width, so a 360 dp card is 154.8 dp tall here, or 190.8
      // dp when large.
      float heightDp = (float) (isLarge ? 0.53d * screenWidth : 0.43d * screenWidth);
      float titleWeight = 24.0f;
      // Example at width 360, not large, density 2: dpToPx(154.8) rounds 309.6 to 310, then 0.9 ×
      // 310 / 16 ≈ 17.44. A textSizeLevel of 18 or more takes the branch, so the height becomes
      // 179.8 dp and the title row gets 49 weight units.
      float heightPx = dpToPx(heightDp);
      double q = 0.9 * heightPx;
      double temp = q / 16;
      if (temp <= textSizeLevel) {
         // The 25 dp added to the height equals the 25 weight units added to the title row, so the
         // other rows keep roughly their earlier size.
         heightDp += 25;
         titleWeight = 49.0f;//taking two row
      }
      // The int cast truncates, so 179.8 dp is reported as 179. The root itself is still sized
      // from the unrounded float.
      sizes[1] = (int) heightDp;
      LinearLayout rootLayout = createLinearLayout(dpToPx(screenWidth), dpToPx(heightDp), 1.0f, LinearLayout.VERTICAL);
      // A size of 0 along the parent's orientation lets the weight alone decide the share. Here
      // the 181-weight image area takes all the height unless the 36-weight strip is added below
      // it.
      LinearLayout imageLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 181.0f, LinearLayout.HORIZONTAL);
      LinearLayout sideLayout = null;
      LinearLayout sideSpace = null;
      if (isLarge) {
         sideLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 36.0f, LinearLayout.HORIZONTAL);
         setRoundedBackground(sideLayout, Theme.colors.border, 0, 0, 0, 0);
         LinearLayout leftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         sideSpace = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
         LinearLayout rightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         LayoutHelper.arrange(sideLayout, leftSpace, sideSpace, rightSpace);
      }
      rootLayout.addView(imageLayout);
      // sideLayout is non-null only when isLarge, so this check matches the branch above. The
      // field keeps the inner column, not the strip.
      if (isLarge && sideLayout != null) {
         rootLayout.addView(sideLayout);
         this.sideLayout = sideSpace;
      }
      // Horizontal weights 12:336:12 total 360, so each unit is a 360th of the card width and the
      // content box keeps 12-unit side margins.
      LinearLayout leftMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LinearLayout imageBox = createLinearLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
      LinearLayout rightMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LayoutHelper.arrange(imageLayout, leftMargin, imageBox, rightMargin);

      // sub text
      LinearLayout topSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout textSpacerLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, titleWeight, LinearLayout.VERTICAL);
      LinearLayout bottomSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      // image
      LinearLayout imageExtraLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 72.0f, LinearLayout.HORIZONTAL);
      // The image row is wrapped in a FrameLayout so the same container can take overlays on top
      // of the boxes. That container is published as imageFrame.
      FrameLayout imageContainer = new FrameLayout(context);
      imageContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      imageExtraLayout.addView(imageContainer);
      LinearLayout imageContentSpaceLayout = createLinearLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f, LinearLayout.HORIZONTAL);
      LinearLayout buttonTopSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout buttonRow = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 24.0f, LinearLayout.HORIZONTAL);
      LinearLayout buttomSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      imageBox.addView(topSpacer);
      imageBox.addView(textSpacerLayout);
      imageBox.addView(bottomSpacer);
      imageBox.addView(imageExtraLayout);
      LayoutHelper.arrange(imageBox, buttonTopSpacer, buttonRow, buttomSpacer);

      // Two boxes split 166 + 4 + 166 = 336 units. The three-box branch uses 109 × 3 + 4 × 2 =
      // 335.
      if (adMode == 2) {
         LinearLayout leftImageContainer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 166.f, LinearLayout.VERTICAL);
         setRoundedBackground(leftImageContainer, "#EEEEEE", 4, 4, 4, 4);
         FrameLayout leftFrame = new FrameLayout(context);
         leftFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         leftImageContainer.addView(leftFrame);
         LinearLayout imageSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 4.0f, LinearLayout.VERTICAL);
         LinearLayout rightImageContainer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 166.f, LinearLayout.VERTICAL);
         setRoundedBackground(rightImageContainer, "#EEEEEE", 4, 4, 4, 4);
         FrameLayout rightFrame = new FrameLayout(context);
         rightFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         rightImageContainer.addView(rightFrame);
         LayoutHelper.arrange(imageContentSpaceLayout, leftImageContainer, imageSpacer, rightImageContainer);
         this.leftImageFrame = leftFrame;
         this.rightImageFrame = rightFrame;
      } else {
         LinearLayout leftImageBox = createLinearLayout(0, LayoutParams.MATCH_PARENT, 109.f, LinearLayout.VERTICAL);
         setRoundedBackground(leftImageBox, "#EEEEEE", 4, 4, 4, 4);
         FrameLayout frame1 = new FrameLayout(context);
         frame1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         leftImageBox.addView(frame1);
         LinearLayout gap1 = createLinearLayout(0, LayoutParams.MATCH_PARENT, 4.0f, LinearLayout.VERTICAL);
         LinearLayout centerImageBox = createLinearLayout(0, LayoutParams.MATCH_PARENT, 109.f, LinearLayout.VERTICAL);
         setRoundedBackground(centerImageBox, "#EEEEEE", 4, 4, 4, 4);
         FrameLayout frame2 = new FrameLayout(context);
         frame2.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         centerImageBox.addView(frame2);
         LinearLayout gap2 = createLinearLayout(0, LayoutParams.MATCH_PARENT, 4.0f, LinearLayout.VERTICAL);
         LinearLayout rightImageBox = createLinearLayout(0, LayoutParams.MATCH_PARENT, 109.f, LinearLayout.VERTICAL);
         setRoundedBackground(rightImageBox, "#EEEEEE", 4, 4, 4, 4);
         FrameLayout frame3 = new FrameLayout(context);
         frame3.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         rightImageBox.addView(frame3);
         imageContentSpaceLayout.addView(leftImageBox);
         imageContentSpaceLayout.addView(gap1);
         imageContentSpaceLayout.addView(centerImageBox);
         imageContentSpaceLayout.addView(gap2);
         imageContentSpaceLayout.addView(rightImageBox);
         // In this mode rightImageFrame gets the centre box, not the right one.
         this.leftImageFrame = frame1;
         this.rightImageFrame = frame2;
         this.thirdImageFrame = frame3;
      }
      // Added only after one of the branches has filled imageContentSpaceLayout.
      imageContainer.addView(imageContentSpaceLayout);
      // click button holder
      LinearLayout textTitleContainer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 42.f, LinearLayout.VERTICAL);
      LinearLayout topSpaceLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 8.f, LinearLayout.VERTICAL);
      LinearLayout buttonTextLayout = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 174.f, LinearLayout.VERTICAL);
      LinearLayout midSpaceLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.f, LinearLayout.VERTICAL);
      LinearLayout bottomIconLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 80.f, LinearLayout.VERTICAL);
      LinearLayout iconLeftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout iconRightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 20.f, LinearLayout.VERTICAL);

      // The button row's weights are 42 + 8 + 174 + 12 for these four and 80 + 6 + 20 for the
      // three passed to arrange, 342 in all.
      buttonRow.addView(textTitleContainer);
      buttonRow.addView(topSpaceLayout);
      buttonRow.addView(buttonTextLayout);
      buttonRow.addView(midSpaceLayout);

      LayoutHelper.arrange(buttonRow, bottomIconLayout, iconLeftSpace, iconRightSpace);

      // Publishing happens only after the whole tree is built, so a caller reading these fields
      // gets views already placed under rootLayout.
      this.rootLayout = rootLayout;
      this.imageFrame = imageContainer;
      this.contentLayout = textSpacerLayout;
      this.bodyLayout = buttonTextLayout;
      this.actionLayout = bottomIconLayout;
      this.bottomLayout = iconRightSpace;
      this.badgeLayout = textTitleContainer;
   }

   /**
    * Builds a card with one large image box and a button row below it. The card is 0.675 × width
    * tall, or 0.775 × width when large, and it has no text-size adjustment.
    */
   public final void buildStyleThree() {
      // At a 360 dp width this gives 243 dp, the same as the 243 weight of imageLayout. The large
      // case gives 279 dp, which adds exactly the 36-weight strip.
      float heightDp = (float) (isLarge ? 0.775d * screenWidth : 0.675d * screenWidth);
      sizes[1] = (int) heightDp;
      LinearLayout rootLayout = createLinearLayout(dpToPx(screenWidth), dpToPx(heightDp), 1.0f, LinearLayout.VERTICAL);
      LinearLayout imageLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 243.0f, LinearLayout.HORIZONTAL);
      LinearLayout sideLayout = null;
      LinearLayout sideSpace = null;
      if (isLarge) {
         sideLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 36.0f, LinearLayout.HORIZONTAL);
         setRoundedBackground(sideLayout, Theme.colors.border, 0, 0, 0, 0);
         LinearLayout leftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         sideSpace = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
         LinearLayout rightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         LayoutHelper.arrange(sideLayout, leftSpace, sideSpace, rightSpace);
      }
      rootLayout.addView(imageLayout);
      if (isLarge && sideLayout != null) {
         rootLayout.addView(sideLayout);
         this.sideLayout = sideSpace;
      }
      LinearLayout leftMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LinearLayout panelLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
      LinearLayout rightMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LayoutHelper.arrange(imageLayout, leftMargin, panelLayout, rightMargin);
      // leftSpacer and rightSpacer have height 0 inside the vertical panelLayout, so they pad
      // above and below the image box, not to its sides.
      LinearLayout leftSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout imageHolder = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 209.f, LinearLayout.VERTICAL);
      setRoundedBackground(imageHolder, "#EEEEEE", 4, 4, 4, 4);
      FrameLayout contentFrame = new FrameLayout(context);
      contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      imageHolder.addView(contentFrame);
      // logo
      buildLogoSection(false);

      LinearLayout rightSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);

      LinearLayout buttonRow = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 24.0f, LinearLayout.HORIZONTAL);
      LinearLayout bottomSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      // The panel stacks 12 + 209 + 12 + 24 + 12 weight units: gap, image, gap, button row, gap.
      panelLayout.addView(leftSpacer);
      panelLayout.addView(imageHolder);
      panelLayout.addView(rightSpacer);
      panelLayout.addView(buttonRow);
      panelLayout.addView(bottomSpacer);
      LinearLayout buttonTextHolder = createLinearLayout(0, LayoutParams.MATCH_PARENT, 42.f, LinearLayout.VERTICAL);
      LinearLayout buttonTextTopSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 8.f, LinearLayout.VERTICAL);
      LinearLayout textLayout = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 174.f, LinearLayout.VERTICAL);
      LinearLayout textBottomSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.f, LinearLayout.VERTICAL);
      LinearLayout iconWrapper = createLinearLayout(0, LayoutParams.MATCH_PARENT, 80.f, LinearLayout.VERTICAL);
      LinearLayout iconTopSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout iconBottomSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 20.f, LinearLayout.VERTICAL);
      buttonRow.addView(buttonTextHolder);
      buttonRow.addView(buttonTextTopSpacer);
      buttonRow.addView(textLayout);
      buttonRow.addView(textBottomSpacer);
      LayoutHelper.arrange(buttonRow, iconWrapper, iconTopSpacer, iconBottomSpacer);

      // badgeLayout is assigned here, after buildLogoSection, so it holds the button row's first
      // cell. buildLogoSection(false) doesn't touch it in any case.
      this.rootLayout = rootLayout;
      this.imageFrame = contentFrame;
      this.bodyLayout = textLayout;
      this.actionLayout = iconWrapper;
      this.bottomLayout = iconBottomSpacer;
      this.badgeLayout = buttonTextHolder;
   }

   /**
    * Builds a card with one image box, a title row, then a button row. The card is 0.75 × width
    * tall, or 0.85 × width when large, and it grows by 25 dp with a two-line title row under the
    * same threshold as buildStyleFour.
    */
   public final void buildStyleTwo() {
      // At width 360, not large, this is 270 dp. With density 2 the threshold is 0.9 × 540 / 16 =
      // 30.375, so the title doubles only when textSizeLevel is 31 or more.
      float heightDp = (float) (isLarge ? 0.85d * screenWidth : 0.75d * screenWidth);
      float titleWeight = 24.0f;
      float heightPx = dpToPx(heightDp);
      double q = 0.9 * heightPx;
      double temp = q / 16;
      if (temp <= textSizeLevel) {
         heightDp += 25;
         titleWeight = 49.0f;//taking two row
      }
      sizes[1] = (int) heightDp;

      LinearLayout rootLayout = createLinearLayout(dpToPx(screenWidth), dpToPx(heightDp), 1.0f, LinearLayout.VERTICAL);
      LinearLayout sideLayout = null;
      LinearLayout sideSpace = null;
      if (isLarge) {
         sideLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 36.0f, LinearLayout.HORIZONTAL);
         setRoundedBackground(sideLayout, Theme.colors.border, 0, 0, 0, 0);
         LinearLayout leftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         sideSpace = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
         LinearLayout rightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         LayoutHelper.arrange(sideLayout, leftSpace, sideSpace, rightSpace);
      }
      // imageLayout is created after the optional strip but added to rootLayout first, so the
      // strip stays below it.
      LinearLayout imageLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 296.0f, LinearLayout.HORIZONTAL);
      rootLayout.addView(imageLayout);
      if (isLarge && sideLayout != null) {
         rootLayout.addView(sideLayout);
         this.sideLayout = sideSpace;
      }
      LinearLayout leftMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LinearLayout contentLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
      LinearLayout rightMargin = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LayoutHelper.arrange(imageLayout, leftMargin, contentLayout, rightMargin);
      // The 12-weight spacers around the 224-weight image box are vertical gaps, since their
      // height is 0 inside the vertical contentLayout.
      LinearLayout leftMarginSpace = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout imageLayoutBox = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 224.f, LinearLayout.VERTICAL);
      setRoundedBackground(imageLayoutBox, "#EEEEEE", 4, 4, 4, 4);
      FrameLayout midFrameLayout = new FrameLayout(context);
      midFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      imageLayoutBox.addView(midFrameLayout);
      buildLogoSection(false);
      LinearLayout rightMarginSpace = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      // Only this row's weight changes with titleWeight, and it is published as contentLayout for
      // the title.
      LinearLayout titleTextLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, titleWeight, LinearLayout.VERTICAL);
      LinearLayout vaGap = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout actionLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 24.f, LinearLayout.HORIZONTAL);
      LinearLayout afterActionGap = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      contentLayout.addView(leftMarginSpace);
      contentLayout.addView(imageLayoutBox);
      contentLayout.addView(rightMarginSpace);
      contentLayout.addView(titleTextLayout);
      LayoutHelper.arrange(contentLayout, vaGap, actionLayout, afterActionGap);

      // As in the other styles, the first cell becomes badgeLayout, the centred 174-weight cell
      // becomes bodyLayout and the 80-weight cell becomes actionLayout.
      LinearLayout titleTextContainer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 42.f, LinearLayout.VERTICAL);
      LinearLayout titleRightGap = createLinearLayout(0, LayoutParams.MATCH_PARENT, 8.f, LinearLayout.VERTICAL);
      LinearLayout buttonTextHolder = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 174.f, LinearLayout.VERTICAL);
      LinearLayout buttonTextGap = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.f, LinearLayout.VERTICAL);
      LinearLayout buttonIconHolder = createLinearLayout(0, LayoutParams.MATCH_PARENT, 80.f, LinearLayout.VERTICAL);
      LinearLayout buttonIconTopGap = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout buttonIconBottomGap = createLinearLayout(0, LayoutParams.MATCH_PARENT, 20.f, LinearLayout.VERTICAL);
      actionLayout.addView(titleTextContainer);
      actionLayout.addView(titleRightGap);
      actionLayout.addView(buttonTextHolder);
      actionLayout.addView(buttonTextGap);
      LayoutHelper.arrange(actionLayout, buttonIconHolder, buttonIconTopGap, buttonIconBottomGap);

      this.rootLayout = rootLayout;
      this.imageFrame = midFrameLayout;
      this.contentLayout = titleTextLayout;
      this.bodyLayout = buttonTextHolder;
      this.actionLayout = buttonIconHolder;
      this.bottomLayout = buttonIconBottomGap;
      this.badgeLayout = titleTextContainer;
   }

   /**
    * Creates a transparent full-size FrameLayout carrying corner slots (top-left icon,
    * bottom-right logo, a bottom line, a centred bottom box), plus an optional bottom-left badge,
    * and stores them in the overlay fields. Nothing here attaches the frame to a parent, so the
    * caller must add overlayFrame itself.
    */
   public final void buildLogoSection(boolean withBadgeFrame) {

      FrameLayout baseFrame = new FrameLayout(context);
      baseFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      // The transparent fill (alpha 00) lets the image underneath show through the areas between
      // slots.
      baseFrame.setBackgroundColor(Color.parseColor("#00000000"));

      FrameLayout topFrame = new FrameLayout(context);
      // Square icon slot, 0.078 × width per side: about 28 dp at a 360 dp width, inset 4 dp from
      // the top-left corner.
      FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.078)), dpToPx((float) (screenWidth * 0.078)));
      topParams.gravity = Gravity.START | Gravity.TOP;
      topParams.setMargins(dpToPx(4), dpToPx(4), 0, 0);
      topFrame.setLayoutParams(topParams);

      // Only with the flag does this overwrite badgeLayout. buildStyleSix passes true and never
      // reassigns the field later, so the frame stays its badge.
      if (withBadgeFrame) {
         FrameLayout trailingFrame = new FrameLayout(context);
         FrameLayout.LayoutParams trailingParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.117)), dpToPx((float) (screenWidth * 0.05)));
         trailingParams.setMargins(dpToPx(8), 0, 0, dpToPx(8));
         trailingParams.gravity = Gravity.START | Gravity.BOTTOM;
         trailingFrame.setLayoutParams(trailingParams);
         baseFrame.addView(trailingFrame);
         this.badgeLayout = trailingFrame;
      }

      FrameLayout logoFrame = new FrameLayout(context);
      // The logo slot is 0.106 × 0.05 of the width, 38.16 × 18 dp at 360, inset 8 dp from the
      // bottom-right corner.
      FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.106)), dpToPx((float) (screenWidth * 0.05)));
      logoParams.gravity = Gravity.END | Gravity.BOTTOM;
      logoParams.setMargins(0, 0, dpToPx(8), dpToPx(8));
      logoFrame.setLayoutParams(logoParams);

      FrameLayout bottomFrame = new FrameLayout(context);
      // A full-width strip 2 dp tall along the bottom edge, published as dividerFrame.
      FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(2));
      bottomParams.gravity = Gravity.BOTTOM;
      bottomFrame.setLayoutParams(bottomParams);

      FrameLayout centerBottomFrame = new FrameLayout(context);
      // A box 0.4 × width wide and 0.08 × width tall (144 × 28.8 dp at 360), centred 5 dp above
      // the bottom, published as bottomFrame.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.4)), dpToPx((float) (screenWidth * 0.08)));
      layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
      layoutParams.setMargins(0, 0, 0, dpToPx(5));
      centerBottomFrame.setLayoutParams(layoutParams);

      // A FrameLayout draws later children over earlier ones, so these slots draw above the
      // optional badge frame, which was added before them.
      baseFrame.addView(topFrame);
      baseFrame.addView(logoFrame);
      baseFrame.addView(bottomFrame);
      baseFrame.addView(centerBottomFrame);
      this.iconFrame = topFrame;
      this.overlayFrame = baseFrame;
      this.logoFrame = logoFrame;
      this.dividerFrame = bottomFrame;
      this.bottomFrame = centerBottomFrame;
   }

   /**
    * Builds a short horizontal card: an image box and a text column side by side, with the text
    * column split into a title area and a button row. imageFirst decides which of the two comes
    * first. The card is 0.27 × width tall, or 0.37 × width when large.
    */
   public final void buildStyleOne(boolean imageFirst) {
      // At width 360 this is 97.2 dp, close to the 12 + 72 + 12 = 96 weight units of the three
      // rows. The large case adds 36 units for the strip.
      float heightDp = (float) (isLarge ? 0.37d * screenWidth : 0.27d * screenWidth);
      sizes[1] = (int) heightDp;
      LinearLayout rootLayout = createLinearLayout(dpToPx(screenWidth), dpToPx(heightDp), 1.0f, LinearLayout.VERTICAL);
      LinearLayout topSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout contentArea = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 72.0f, LinearLayout.HORIZONTAL);
      LinearLayout bottomSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout sideLayout = null;
      LinearLayout sideSpace = null;
      if (isLarge) {
         sideLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 36.0f, LinearLayout.HORIZONTAL);
         setRoundedBackground(sideLayout, Theme.colors.border, 0, 0, 0, 0);
         LinearLayout leftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         sideSpace = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
         LinearLayout rightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         LayoutHelper.arrange(sideLayout, leftSpace, sideSpace, rightSpace);
      }
      // rootLayout gets its main rows through arrange before the optional strip, so the strip sits
      // last, at the bottom.
      LayoutHelper.arrange(rootLayout, topSpacer, contentArea, bottomSpacer);
      if (isLarge && sideLayout != null) {
         rootLayout.addView(sideLayout);
         this.sideLayout = sideSpace;
      }
      LinearLayout firstSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      // Across contentArea the weights total 12 + 128 + 12 + 196 + 12 = 360, so the image box
      // takes 128 of 360 parts of the width.
      LinearLayout flipperLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 128.f, LinearLayout.VERTICAL);
      setRoundedBackground(flipperLayout, "#EEEEEE", 4, 4, 4, 4);
      FrameLayout imageFrameLayout = new FrameLayout(context);
      imageFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      flipperLayout.addView(imageFrameLayout);

      // This style builds its own overlay instead of calling buildLogoSection. The overlay is
      // stored in the fields but not attached here.
      FrameLayout overlayLayout = new FrameLayout(context);
      overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
      FrameLayout iconLayout = new FrameLayout(context);
      // Icon slot 0.045 × width square, 16.2 dp at 360, inset 2 dp from the top-left corner.
      FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.045)), dpToPx((float) (screenWidth * 0.045)));
      iconParams.gravity = Gravity.START | Gravity.TOP;
      iconParams.setMargins(dpToPx(2), dpToPx(2), 0, 0);
      iconLayout.setLayoutParams(iconParams);
      FrameLayout badgeFrame = new FrameLayout(context);
      // Unlike the badge in buildLogoSection, this one has no margins, so it sits flush in the
      // bottom-left corner.
      FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.117)), dpToPx((float) (screenWidth * 0.05)));
      badgeParams.gravity = Gravity.START | Gravity.BOTTOM;
      badgeFrame.setLayoutParams(badgeParams);
      FrameLayout logoLayout = new FrameLayout(context);
      // Logo slot 0.08 × 0.03 of the width (28.8 × 10.8 dp at 360), with a 2 dp right margin and a
      // 4 dp bottom margin.
      FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.08)), dpToPx((float) (screenWidth * 0.03)));
      logoParams.gravity = Gravity.END | Gravity.BOTTOM;
      logoParams.setMargins(0, 0, dpToPx(2), dpToPx(4));
      logoLayout.setLayoutParams(logoParams);
      FrameLayout dividerLayout = new FrameLayout(context);
      // Divider strip 3 dp tall along the bottom edge.
      FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(3));
      dividerParams.gravity = Gravity.BOTTOM;
      dividerLayout.setLayoutParams(dividerParams);
      overlayLayout.addView(iconLayout);
      overlayLayout.addView(badgeFrame);
      overlayLayout.addView(logoLayout);
      overlayLayout.addView(dividerLayout);
      this.iconFrame = iconLayout;
      this.overlayFrame = overlayLayout;
      this.badgeLayout = badgeFrame;
      this.logoFrame = logoLayout;
      this.dividerFrame = dividerLayout;

      LinearLayout middleSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LinearLayout textColumn = createLinearLayout(0, LayoutParams.MATCH_PARENT, 196.f, LinearLayout.VERTICAL);
      LinearLayout secondSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      // firstSpacer is added before the three arranged views and secondSpacer after them, so the
      // 12-unit margins stay on the outer edges in both orders.
      contentArea.addView(firstSpacer);
      // true puts the image before the text, false after it
      if (imageFirst) {
         LayoutHelper.arrange(contentArea, flipperLayout, middleSpacer, textColumn);
      } else {
         LayoutHelper.arrange(contentArea, textColumn, middleSpacer, flipperLayout);
      }
      contentArea.addView(secondSpacer);

      // The text column splits 49 : 7 : 18 into title area, gap and button row.
      LinearLayout titleLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 49.f, LinearLayout.VERTICAL);
      LinearLayout titleGap = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 7.f, LinearLayout.VERTICAL);
      LinearLayout txtIconLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 18.f, LinearLayout.HORIZONTAL);
      LayoutHelper.arrange(textColumn, titleLayout, titleGap, txtIconLayout);
      // click button holder
      LinearLayout buttonTextHolder = createLinearLayout(0, LayoutParams.MATCH_PARENT, 118.f, LinearLayout.VERTICAL);
      LinearLayout topSpaceLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout bottomLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 52.f, LinearLayout.VERTICAL);
      LinearLayout lastSpaceLayout = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout rightSpacer2 = createLinearLayout(0, LayoutParams.MATCH_PARENT, 20.f, LinearLayout.VERTICAL);
      txtIconLayout.addView(buttonTextHolder);
      txtIconLayout.addView(topSpaceLayout);
      txtIconLayout.addView(bottomLayout);
      txtIconLayout.addView(lastSpaceLayout);
      txtIconLayout.addView(rightSpacer2);

      this.rootLayout = rootLayout;//根布局
      this.imageFrame = imageFrameLayout;//图片布局
      // This style publishes the 49-weight title area as contentLayout. The published badgeLayout
      // is the overlay frame assigned above.
      this.contentLayout = titleLayout;
      this.bodyLayout = buttonTextHolder;
      this.actionLayout = bottomLayout;
      this.bottomLayout = rightSpacer2;
   }

   /**
    * Builds a tall card with a section row at the top, then a title row, then one large image box
    * with overlay slots from buildLogoSection(true). The card is 0.8 × width tall, or 0.9 × width
    * when large, with the same two-line title threshold as styles two and four.
    */
   public final void buildStyleSix(boolean multipleImages) {
      // At width 360, not large, this is 288 dp. With density 3, dpToPx gives 864, and 0.9 × 864 /
      // 16 = 48.6.
      float heightDp = (float) (isLarge ? 0.9d * screenWidth : 0.80d * screenWidth);
      float titleWeight = 24.0f;
      float heightPx = dpToPx(heightDp);
      double q = 0.9 * heightPx;
      double temp = q / 16;
      if (temp <= textSizeLevel) {
         heightDp += 25;
         titleWeight = 49.0f;//taking two row
      }
      sizes[1] = (int) heightDp;
      LinearLayout rootLayout = createLinearLayout(dpToPx(screenWidth), dpToPx(heightDp), 1.0f, LinearLayout.VERTICAL);
      LinearLayout contentArea = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 296.0f, LinearLayout.HORIZONTAL);
      LinearLayout sideLayout = null;
      LinearLayout sideSpace = null;
      if (isLarge) {
         sideLayout = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 36.0f, LinearLayout.HORIZONTAL);
         setRoundedBackground(sideLayout, Theme.colors.border, 0, 0, 0, 0);
         LinearLayout sideLeftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         sideSpace = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
         LinearLayout sideRightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
         LayoutHelper.arrange(sideLayout, sideLeftSpace, sideSpace, sideRightSpace);
      }
      rootLayout.addView(contentArea);
      if (isLarge && sideLayout != null) {
         rootLayout.addView(sideLayout);
         this.sideLayout = sideSpace;
      }
      LinearLayout contentLeftSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LinearLayout contentWrapper = createLinearLayout(0, LayoutParams.MATCH_PARENT, 336.0f, LinearLayout.VERTICAL);
      LinearLayout contentRightSpace = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.0f, LinearLayout.VERTICAL);
      LayoutHelper.arrange(contentArea, contentLeftSpace, contentWrapper, contentRightSpace);
      LinearLayout topSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      // Horizontal row, 32 weight units tall in the vertical contentWrapper. Its cells are filled
      // further down, so it is added here while still empty.
      LinearLayout sectionRow = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 32.f, LinearLayout.HORIZONTAL);
      LinearLayout bottomSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout titleRow = createLinearLayout(LayoutParams.MATCH_PARENT, 0, titleWeight, LinearLayout.VERTICAL);
      LinearLayout imageTopSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      LinearLayout imageColumn = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 197.f, LinearLayout.VERTICAL);
      setRoundedBackground(imageColumn, "#EEEEEE", 4, 4, 4, 4);
      FrameLayout imageFrame = new FrameLayout(context);
      imageFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      imageColumn.addView(imageFrame);
      // badgeLayout is set here to the bottom-left overlay frame and isn't reassigned later in
      // this method.
      buildLogoSection(true);

      LinearLayout trailingSpacer = createLinearLayout(LayoutParams.MATCH_PARENT, 0, 12.0f, LinearLayout.VERTICAL);
      // The wrapper stacks 12 + 32 + 12 + titleWeight + 12 + 197 + 12 weight units, so the image
      // box comes last, below the title.
      contentWrapper.addView(topSpacer);
      contentWrapper.addView(sectionRow);
      contentWrapper.addView(bottomSpacer);
      contentWrapper.addView(titleRow);
      LayoutHelper.arrange(contentWrapper, imageTopSpacer, imageColumn, trailingSpacer);

      // The extra cells add 32 + 12 = 44 units at the start of the row. footerColumn shrinks from
      // 56 to 12 to make room, so the row totals 354 units either way.
      if (multipleImages) {
         LinearLayout extraRow = createLinearLayout(0, LayoutParams.MATCH_PARENT, 32.f, LinearLayout.VERTICAL);
         LinearLayout extraSideRow = createLinearLayout(0, LayoutParams.MATCH_PARENT, 12.f, LinearLayout.VERTICAL);
         sectionRow.addView(extraRow);
         sectionRow.addView(extraSideRow);
         this.extraLayout = extraRow;
      }
      LinearLayout bodyColumn = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 192.f, LinearLayout.VERTICAL);
      // Worked check: with the extra cells, 32 + 12 + 192 + 12 + 80 + 6 + 20 = 354; without them,
      // 192 + 56 + 80 + 6 + 20 = 354.
      LinearLayout footerColumn = createLinearLayout(0, LayoutParams.MATCH_PARENT, multipleImages ? 12.f : 56.f, LinearLayout.VERTICAL);

      LinearLayout rightSection = createCenteredLayout(0, LayoutParams.MATCH_PARENT, 80.f, LinearLayout.VERTICAL);
      LinearLayout rightTopSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 6.f, LinearLayout.VERTICAL);
      LinearLayout rightBottomSpacer = createLinearLayout(0, LayoutParams.MATCH_PARENT, 20.f, LinearLayout.VERTICAL);
      sectionRow.addView(bodyColumn);
      sectionRow.addView(footerColumn);
      sectionRow.addView(rightSection);
      sectionRow.addView(rightTopSpacer);
      sectionRow.addView(rightBottomSpacer);

      this.rootLayout = rootLayout;
      this.imageFrame = imageFrame;
      this.contentLayout = titleRow;
      this.bodyLayout = bodyColumn;
      this.actionLayout = rightSection;
      this.bottomLayout = rightBottomSpacer;
   }

   /**
    * Same as createLinearLayout but with CENTER_VERTICAL gravity, so single children such as text
    * sit in the middle of the cell's height. It returns null without a context, and
    * Color.parseColor throws IllegalArgumentException for an unparsable theme colour.
    */
   public final LinearLayout createCenteredLayout(int width, int height, float weight, int orientation) {
      if (context == null) {
         return null;
      }
      LinearLayout layout = new LinearLayout(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
      layout.setOrientation(orientation);
      layout.setGravity(Gravity.CENTER_VERTICAL);
      layout.setLayoutParams(params);
      layout.setBackgroundColor(Color.parseColor(Theme.colors.background));
      return layout;
   }

   /**
    * Creates a LinearLayout with weighted LayoutParams and the theme background. Passing 0 for the
    * size along the parent's orientation lets the weight set that size. It returns null when
    * context is null.
    */
   public final LinearLayout createLinearLayout(int width, int height, float weight, int orientation) {
      if (context == null) {
         return null;
      }
      LinearLayout layout = new LinearLayout(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
      layout.setOrientation(orientation);
      layout.setLayoutParams(params);
      layout.setBackgroundColor(Color.parseColor(Theme.colors.background));
      return layout;
   }

   /**
    * Radii are given in dp per corner, clockwise from the top-left, and converted to pixels here.
    * The call does nothing for a null view, and colorStr must be a string Color.parseColor
    * accepts.
    */
   public final void setRoundedBackground(View view, String colorStr, float topLeft, float topRight, float bottomRight, float bottomLeft) {
      if (view == null) {
         return;
      }
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      gradientDrawable.setColor(Color.parseColor(colorStr));
      // setCornerRadii takes an x and y radius for each corner in top-left, top-right,
      // bottom-right, bottom-left order. Repeating each value makes every corner circular.
      float[] radii = new float[]{dpToPx(topLeft), dpToPx(topLeft), dpToPx(topRight), dpToPx(topRight), dpToPx(bottomRight), dpToPx(bottomRight), dpToPx(bottomLeft), dpToPx(bottomLeft)};
      gradientDrawable.setCornerRadii(radii);
      view.setBackground(gradientDrawable);
   }

   /**
    * Builds a shake overlay on a half-transparent black full-size frame and stores the new
    * ShakeAdView in shakeView. The layoutType parameter picks the variant and hides the field of
    * the same name, which is read later as this.layoutType. Types other than 1 to 3 return null
    * and leave shakeView unchanged.
    */
   public View createShakeView(int layoutType, int drawableId, Shake shake, ShakeCallback callback) {
      switch (layoutType) {
         case 1: {
            FrameLayout rootFrame = new FrameLayout(context);
            FrameLayout.LayoutParams rootInfo = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootFrame.setLayoutParams(rootInfo);
            rootFrame.setBackgroundColor(Color.parseColor("#80000000"));

            // The box is 0.2 × width in pixels, while ShakeAdView receives the unconverted dp
            // figure (int) (0.2 × width): 72 at width 360.
            int size = dpToPx((float) (screenWidth * 0.2));
            FrameLayout centerFrame = new FrameLayout(context);
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(size, size);
            centerParams.gravity = Gravity.CENTER;
            centerFrame.setLayoutParams(centerParams);
            shakeView = new ShakeAdView(context, drawableId, (int) (screenWidth * 0.2), shake, callback);
            centerFrame.addView(shakeView.view);

            ImageView logoview = new ImageView(context);
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                    dpToPx((float) (screenWidth * 0.117)),
                    dpToPx((float) (screenWidth * 0.05)));
            // The logo sits flush in the bottom-left corner at the same 0.117 × 0.05 size as the
            // badge slots.
            logoParams.gravity = Gravity.START | Gravity.BOTTOM;
            logoview.setLayoutParams(logoParams);
            logoview.setImageResource(R.drawable.nmadssp_logo_ad);


            rootFrame.addView(centerFrame);
            rootFrame.addView(logoview);
            return rootFrame;
         }

         case 2: {
            FrameLayout rootFrame = new FrameLayout(context);
            FrameLayout.LayoutParams rootInfo = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootFrame.setLayoutParams(rootInfo);
            rootFrame.setBackgroundColor(Color.parseColor("#80000000"));

            int size = dpToPx((float) (screenWidth * 0.25));
            FrameLayout centerFrame = new FrameLayout(context);
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(size, size);
            // The shake box is 0.25 × width square (90 dp at 360) and lifted 0.2 × width (72 dp)
            // from the bottom.
            centerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            centerParams.setMargins(0, 0, 0, dpToPx((float) (screenWidth * 0.2)));
            centerFrame.setLayoutParams(centerParams);
            shakeView = new ShakeAdView(context, drawableId, (int) (screenWidth * 0.25), shake, callback);
            centerFrame.addView(shakeView.view);

            rootFrame.addView(centerFrame);

            // Text size steps with the width: up to 180 gives 7, up to 240 gives 8, up to 300
            // gives 9, and anything wider gives 10. At 360 the size is 10.
            float textSize = 10.0f;
            if (screenWidth <= 180) {
               textSize = 7.0f;
            } else if (screenWidth <= 240) {
               textSize = 8.0f;
            } else if (screenWidth <= 300) {
               textSize = 9.0f;
            } else {
               textSize = 10.0f;
            }
            FrameLayout textFrame = new FrameLayout(context);
            FrameLayout.LayoutParams textFrameParam = new FrameLayout.LayoutParams(dpToPx((float) (screenWidth * 0.4)), dpToPx((float) (screenWidth * 0.07)));
            textFrameParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // Bottom margin 0.13 × width plus height 0.07 × width equals 0.2 × width, so the text
            // box's top edge lines up with the bottom of the shake box: 46.8 + 25.2 = 72 dp at
            // 360.
            textFrameParam.setMargins(0, 0, 0, dpToPx((float) (screenWidth * 0.13)));
            textFrame.setLayoutParams(textFrameParam);
            // Corner radius 0.03 × width on all corners, 10.8 dp at 360, over a darker translucent
            // fill than the root frame.
            setRoundedBackground(textFrame,
                    "#99000000",
                    (float) (screenWidth * 0.03),
                    (float) (screenWidth * 0.03),
                    (float) (screenWidth * 0.03),
                    (float) (screenWidth * 0.03));

            TextView textview = new TextView(context);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;
            // Fixed Chinese prompt asking the user to shake the phone to see details.
            textview.setText("摇动手机 查看详情");
            textview.setTextSize(textSize);
            textview.setTextColor(Color.parseColor("#FFFFFF"));

            textFrame.addView(textview, textParams);
            rootFrame.addView(textFrame);

            // This reads the builder's own layoutType, not the parameter, so the logo is left out
            // only for cards built as style 2 or 3.
            if (this.layoutType != 2 && this.layoutType != 3) {
               ImageView logoview = new ImageView(context);
               FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                       dpToPx((float) (screenWidth * 0.117)),
                       dpToPx((float) (screenWidth * 0.05)));
               logoParams.gravity = Gravity.START | Gravity.BOTTOM;
               logoParams.setMargins(dpToPx(8), 0, 0, dpToPx(8));
               logoview.setLayoutParams(logoParams);
               logoview.setImageResource(R.drawable.nmadssp_logo_ad);
               rootFrame.addView(logoview);
            }
            return rootFrame;
         }

         // The plainest variant: the shake box is centred with neither a prompt nor a logo.
         case 3: {
            FrameLayout rootFrame = new FrameLayout(context);
            FrameLayout.LayoutParams rootInfo = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootFrame.setLayoutParams(rootInfo);
            rootFrame.setBackgroundColor(Color.parseColor("#80000000"));

            int size = dpToPx(((float) (screenWidth * 0.2)));
            FrameLayout centerFrame = new FrameLayout(context);
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(size, size);
            centerParams.gravity = Gravity.CENTER;
            centerFrame.setLayoutParams(centerParams);
            shakeView = new ShakeAdView(context, drawableId, (int) (screenWidth * 0.2), shake, callback);
            centerFrame.addView(shakeView.view);

            rootFrame.addView(centerFrame);
            return rootFrame;
         }
      }
      return null;
   }

   /**
    * Rounds half up by adding 0.5 before truncating. For example, 154.8 dp at density 2.75 gives
    * 425.7 + 0.5 = 426.2, so 426 px. Without a context the dp value is truncated and returned as
    * is.
    */
   public final int dpToPx(float dp) {
      if (context == null) {
         return (int) dp;
      }
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) ((dp * scale) + 0.5f);
   }

   /**
    * Adds a full-size centre-cropped image and then a translucent black layer to rootLayout, for a
    * darkened backdrop. The call does nothing if the context, view or bitmap is null.
    */
   public void setBlurredBackground(View rootLayout, Bitmap bitmap) {
      if (context == null || rootLayout == null || bitmap == null) {
         return;
      }

      // The blur runs only when the device performance score exceeds 4500. Below that, the
      // original bitmap is shown without blur.
      if (DeviceMetrics.performanceScore > 4500) {
         bitmap = BitmapBlur.blur(bitmap, 10.0f);
      }
      // If the blur yields null, nothing is added.
      if (bitmap == null) {
         return;
      }

      ImageView blurImageView = new ImageView(context);
      blurImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      blurImageView.setImageBitmap(bitmap);

      FrameLayout colorOverlay = new FrameLayout(context);
      colorOverlay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

      colorOverlay.setBackgroundColor(Color.parseColor("#66000000"));

      // rootLayout must be a ViewGroup, or this cast throws ClassCastException. The added views
      // use FrameLayout params, so a FrameLayout parent is what they are built for.
      ViewGroup rootLayoutView = (ViewGroup) rootLayout;
      // These views are appended after any existing children and so draw over them. Content meant
      // to show on top must be added after this call.
      rootLayoutView.addView(blurImageView);
      rootLayoutView.addView(colorOverlay);
   }


}
