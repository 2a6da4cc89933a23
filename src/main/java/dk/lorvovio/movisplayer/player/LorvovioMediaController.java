/*
 * Extends the platform media controller with a Settings button that is added when the anchor view
 * is set, and lifts the anchor with a bottom margin whenever the controller changes size.
 * setAnchorView must run before setSettingsButtonListener or any size change, because both use the
 * button or anchor it stores.
 */
package dk.lorvovio.movisplayer.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;

public class LorvovioMediaController extends MediaController
{
    private View anchorView;
    public Button settingsButton;

    public LorvovioMediaController(Context context)
    {
        super(context);
    }

    @Override
    public void setAnchorView(View view)
    {
        super.setAnchorView(view);

        this.anchorView = view;

        settingsButton = new Button(getContext());
        settingsButton.setText("Settings");

        LayoutParams frameParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // RIGHT gravity places the button at the right edge of the controller's frame.
        frameParams.gravity = Gravity.RIGHT;

        addView(settingsButton, frameParams);
    }

    public void setSettingsButtonListener(OnClickListener onClickListener)
    {
        settingsButton.setOnClickListener(onClickListener);
    }


    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // The cast assumes the anchor's parent uses frame layout params; setMargins takes pixels,
        // so the 48 is not scaled for screen density.
        LayoutParams params = (LayoutParams) anchorView.getLayoutParams();
        params.setMargins(0, 0, 0, 48);

        anchorView.setLayoutParams(params);
        anchorView.requestLayout();
    }
}
