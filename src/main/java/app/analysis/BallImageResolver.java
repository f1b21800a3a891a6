package app.analysis;

import net.wingchan.sadailylotto.R;

/**
 * Picks the ball image for a ball type: "A" for the numbers, "B" for the drawn-order row. The
 * number is drawn on the image by the caller, so every number of a type shares one image.
 */
public final class BallImageResolver {
    public static final BallImageResolver instance = new BallImageResolver();

    public static BallImageResolver getInstance() {
        return instance;
    }

    public int getBallResId(String type, String number) {
        return "B".equals(type) ? R.drawable.ball_b : R.drawable.ball_a;
    }
}
