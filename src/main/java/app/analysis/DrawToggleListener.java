package app.analysis;

import android.widget.CompoundButton;

public final class DrawToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DrawFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // On starts the ball animation, off stops it and shows a fresh pick.
        fragment.updateBallDisplay(isChecked, fragment.ballAnimations);
    }

    public DrawToggleListener(DrawFragment fragment) {
        this.fragment = fragment;
    }
}
