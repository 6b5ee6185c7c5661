/*
 * Lets the user tune subtitle size, bottom offset and typeface style in a dialog, previewing
 * changes live on the subtitle views and saving them through PreferenceStore. The constructor
 * loads the stored preferences. show builds the dialog, wiring the seek bars to this object's
 * listener methods and the style arrows to inline listeners. updateStyle reapplies the stored
 * values to the views without a dialog. Size is stored in text-size units, position as a bottom
 * margin in pixels, and style as a Typeface style constant.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalriza.vrplayerpro.R;

public class SubtitleSettings implements SeekBar.OnSeekBarChangeListener {

    /**
     * Style values 0 to 3 match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC. That is why they go
     * straight to setTypeface and why the arrows clamp to that range.
     */
    private int subtitleStyle = 1;
    private TextView subtitleView, secondSubtitleView, sizeText, positionText, styleText;
    /**
     * sizeValue is shared by both seek bars for the live preview. It holds the last value from
     * whichever bar moved, so onStopTrackingTouch saves the released bar's own value instead.
     */
    private int sizeValue, positionScale, screenHeight;
    /**
     * Records whether the second subtitle view is active, so the seek bar callbacks, which get no
     * such parameter, know whether to update it too.
     */
    private boolean dualSubtitle;

    private SeekBar sizeBar, positionBar;
    private LinearLayout subtitleContainer;
    private FrameLayout.LayoutParams subtitleLayoutParams;
    private Context context;
    private PreferenceStore settings;
    private Dialog dialog;


    public SubtitleSettings(Context context, int displayHeight, TextView subtitleView, TextView secondSubtitleView, LinearLayout subtitleContainer) {
        this.context = context;
        this.screenHeight = displayHeight;
        this.subtitleView = subtitleView;
        this.secondSubtitleView = secondSubtitleView;
        this.subtitleContainer = subtitleContainer;
        settings = new PreferenceStore(context);
        settings.loadPreferences();
        // Gravity BOTTOM makes the bottom margin act as the subtitle height above the parent's
        // lower edge.
        subtitleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.gravity = Gravity.BOTTOM;
    }

    private String getStyleName() {

        if (subtitleStyle == 1) {
            return "Bold";
        } else if (subtitleStyle == 2) {
            return "Italic";
        } else if (subtitleStyle == 3) {
            return "Bold/Italic";
        } else {
            return "Normal";
        }
    }

    public void show(final boolean dualSubtitles) {
        dualSubtitle = dualSubtitles;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subtitle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));

        sizeText = (TextView) dialog.findViewById(R.id.textSize);
        positionText = (TextView) dialog.findViewById(R.id.textPosition);
        styleText = (TextView) dialog.findViewById(R.id.textStyle);
        TextView okay = (TextView) dialog.findViewById(R.id.okay);

        sizeBar = (SeekBar) dialog.findViewById(R.id.subSizeBar);
        positionBar = (SeekBar) dialog.findViewById(R.id.subPosBar);


        sizeBar.setOnSeekBarChangeListener(this);
        // A max of 40 with an offset of 10 maps the bar to sizes 10 to 50, so a stored size of 24
        // shows as progress 14.
        sizeBar.setMax(40);
        sizeBar.setProgress(settings.getSubTextSize() - 10);
        sizeText.setText("" + settings.getSubTextSize());

        positionBar.setOnSeekBarChangeListener(this);
        positionBar.setMax(100);
        // Pixels per percent, found by integer division. A height of 1080 gives 10, so a stored
        // margin of 250 shows as 25% and 100% is 1000 pixels.
        positionScale = (screenHeight / 100);  //scale to change the progress
        positionBar.setProgress(settings.getSubTextPosition() / positionScale);
        positionText.setText((settings.getSubTextPosition() / positionScale) + "%");

        ImageView styleUp = (ImageView) dialog.findViewById(R.id.upStyle);
        ImageView styleDown = (ImageView) dialog.findViewById(R.id.downStyle);

        subtitleStyle = settings.getSubTextStyle();
        styleText.setText(getStyleName());

        // Editing begins before any listener can fire, because the set calls below and in the seek
        // bar callbacks are followed by apply.
        settings.beginEdit();


        styleUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 3 (Bold/Italic) so the style stays within the Typeface range.
                if (subtitleStyle < 3) {
                    subtitleStyle += 1;
                    styleText.setText(getStyleName());
                    subtitleView.setTypeface(null, subtitleStyle);
                    if (dualSubtitles) {
                        secondSubtitleView.setTypeface(null, subtitleStyle);
                    }
                    settings.setSubTextStyle(subtitleStyle);
                    settings.apply();
                }
            }
        });

        styleDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 0 (Normal). The dialog text, both views and the stored value change
                // together.
                if (subtitleStyle > 0) {
                    subtitleStyle -= 1;
                    styleText.setText(getStyleName());
                    subtitleView.setTypeface(null, subtitleStyle);
                    if (dualSubtitles) {
                        secondSubtitleView.setTypeface(null, subtitleStyle);
                    }
                    settings.setSubTextStyle(subtitleStyle);
                    settings.apply();
                }
            }
        });



        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void updateStyle(boolean dualSubtitles) {
        dualSubtitle = dualSubtitles;

        // Uses the stored pixel margin directly, so no positionScale is needed and this works even
        // if show was never called.
        subtitleLayoutParams.setMargins(0, 0, 0, settings.getSubTextPosition());
        this.subtitleContainer.setLayoutParams(subtitleLayoutParams);

        subtitleView.setTextSize(settings.getSubTextSize());
        subtitleView.setTypeface(null, settings.getSubTextStyle());

        if (dualSubtitles) {
            secondSubtitleView.setTextSize(settings.getSubTextSize());
            secondSubtitleView.setTypeface(null, settings.getSubTextStyle());
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // These moves only preview the change; nothing is saved until onStopTrackingTouch.
        switch (seekBar.getId()) {
            case R.id.subPosBar:
                // Progress is turned back into pixels, so 25% at a scale of 10 is a 250-pixel
                // bottom margin.
                sizeValue = positionScale * progress;
                subtitleLayoutParams.setMargins(0, 0, 0, sizeValue);
                subtitleContainer.setLayoutParams(subtitleLayoutParams);
                positionText.setText(progress + "%");
                break;
            case R.id.subSizeBar:

                // Both branches give progress + 10, so progress 0 yields the minimum size 10 and
                // progress 40 yields 50.
                if (progress == 0) {
                    sizeValue = 10;
                } else {
                    sizeValue = progress + 10;
                }
                sizeText.setText("" + sizeValue);
                subtitleView.setTextSize(sizeValue);
                if (dualSubtitle) {
                    secondSubtitleView.setTextSize(sizeValue);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        switch (sb.getId()) {
            case R.id.subPosBar:
                // Uses the same conversions that onProgressChanged previewed: pixels for position,
                // and progress plus 10 for size.
                settings.setSubTextPosition(positionScale * sb.getProgress());
                break;
            case R.id.subSizeBar:
                settings.setSubTextSize(sb.getProgress() + 10);
                break;
        }

        settings.apply();
    }

}
