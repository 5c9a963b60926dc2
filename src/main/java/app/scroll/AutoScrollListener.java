package app.scroll;

import R.ViewCompatHelper;

import tasks.CancelRunnable;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * This class provides the Auto-scroll touch listener for the ListView scrolling.
 */
public final class AutoScrollListener implements View.OnTouchListener
{
    public boolean enabled;
    public boolean active;
    public boolean touchDown;
    public boolean scheduled;
    public boolean scrollStarted; // true when the scrolling started

    public final ScrollState scrollState;

    /** Reference to the outer view to measure and to post runnables on. */
    public final View target;
    public final ListView listView; // View we are associated to.

    /** Reference to a runnable that this listener is running. */
    public CancelRunnable scrollRunnable;

    /** Interpolator used to calculate how fast to speed up or slow down scrolling. */
    public final AccelerateInterpolator interpolator;

    /** Delay before the first scroll starts. */
    public final int activationDelay;
    /**
     * Read once when the class loads.
     */
    public static final int tapTimeout;

    /**
     * How touches near or past the edges map to scrolling:
     * 0 and 1 scroll inside the edges, 2 scrolls outside of them.
     */
    public final int edgeType;

    /** Maximum size of the edge areas, in pixels. */
    public final float[] maxEdgeOffset;

    /** Size of the edge areas relative to the view size. */
    public final float[] maxRelativeSpeed;

    /** Scroll velocity relative to the target size. */
    public final float[] scrollFactor;

    public final float[] minVelocity, maxVelocity; // Pixels per millisecond.

    // Initialization.
    static
    {
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * Creates an object for adding auto scrolling capability to a ListView.
     */
    public AutoScrollListener(final ListView listView)
    {
        super();
        final ScrollState state = new ScrollState();
        state.startTime = Long.MIN_VALUE;
        state.stopTime = -1L;
        state.deltaTime = 0L;
        this.scrollState = state;
        this.interpolator = new AccelerateInterpolator();
        this.maxRelativeSpeed = new float[]{0f, 0f};
        this.maxEdgeOffset = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.scrollFactor = new float[]{0f, 0f};
        this.minVelocity = new float[]{0f, 0f};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        this.target = listView;

        // Default velocities: min 315dp/sec and max 1575dp/sec, in pixels per millisecond.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // Speeds are rounded to whole pixels per second, then divided by 1000. At density 2.0, max
        // is 3150 px/s = 3.15 px/ms and min is 630 px/s = 0.63 px/ms.
        final float maxSpeed = (int) (1575.0F * density + 0.5F) / 1000.0F;
        this.maxVelocity[0] = this.maxVelocity[1] = maxSpeed;
        final float minSpeed = (int) (density * 315.0F + 0.5F) / 1000.0F;
        this.minVelocity[0] = this.minVelocity[1] = minSpeed;

        this.edgeType = 1;

        this.maxEdgeOffset[0] = this.maxEdgeOffset[1] = Float.MAX_VALUE;
        // Each edge area is 20% of the view size; maxEdgeOffset is unbounded, so only this
        // fraction limits it. A 1000 px view has 200 px edges.
        this.maxRelativeSpeed[0] = this.maxRelativeSpeed[1] = .2f;
        // A full-strength scroll moves 0.001 times the target size per ms, e.g. 1 px/ms for 1000
        // px, before clamping to the min and max velocity.
        this.scrollFactor[0] = this.scrollFactor[1] = .001f;

        this.activationDelay = tapTimeout;
        // Durations in milliseconds, compared with AnimationUtils time in advanceScroll.
        this.scrollState.rampUpDuration = this.scrollState.rampDownDuration = 500;

        this.listView = listView;
    }

    public static float clamp(float value, float min, float max) {
        return value > max ? max : (value < min ? min : value);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (!this.enabled) { return false; }
        final int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked)
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.advanceScroll();
            // Up and cancel fall through on purpose, so they also return false after requesting
            // the stop.
            default:
                return false;
            // On a down, reset and go on as for a move
            case MotionEvent.ACTION_DOWN:
                this.touchDown = true;
                this.scrollStarted = false;
            // Down falls through to move so the first touch can already start scrolling.
            case MotionEvent.ACTION_MOVE:
                final float x = motionEvent.getX(), y = motionEvent.getY();
                // Edge areas come from the touched view's size, while speed scales with the
                // target's size.
                final float velocityX = this.computeVelocity(0, x, view.getWidth(), this.target.getWidth());
                final float velocityY = this.computeVelocity(1, y, view.getHeight(), this.target.getHeight());

                final ScrollState scrollState = this.scrollState;
                scrollState.velocityX = (velocityX);
                scrollState.velocityY = (velocityY);

                // Only one scroll is scheduled at a time; scheduled is cleared by advanceScroll.
                if (!this.scheduled && this.canScrollInDirection())
                { // If we're not scrolling yet and have somewhere to go... go!
                    if (this.scrollRunnable == null)
                    { // Construct a runnable if needed.
                        this.scrollRunnable = new CancelRunnable(1, this);
                    }
                    this.scheduled = true; this.active = true;
                    // Only the first scroll of a gesture waits the tap timeout; later ones run at
                    // once.
                    if (!this.scrollStarted && this.activationDelay > 0)
                    { // Start our first scroll later
                        final CancelRunnable runnable = this.scrollRunnable;
                        final View target = this.target;

                        ViewCompatHelper.postOnAnimationDelayed(target, runnable, this.activationDelay);
                    }
                    else
                    {   // Do the initial scroll
                        this.scrollRunnable.run();
                    }
                    this.scrollStarted = true;
                }
                break;
        }
        // The event is never consumed.
        return false;
    }

    /**
     * Computes the velocity relative to the velocity bounds.
     */
    public final float computeVelocity(int idx, float x, float y, float width)
    {
        final float maxRelativeSpeed = this.maxRelativeSpeed[idx];
        // Here x is the touch position, y the view size and width the target size.
        final float edgeWidth = clamp(maxRelativeSpeed * y, 0, this.maxEdgeOffset[idx]);

        // How far the touch reaches into the leading and the trailing edge area
        float leading = this.computeEdgeOffset(x, edgeWidth);
        float tailing = this.computeEdgeOffset(y - x, edgeWidth);
        // Positive values scroll forward and negative values scroll backward. A touch inside both
        // edges of a small view partly cancels out.
        float width1 = tailing - leading;

        float clamped = 0f;
        AccelerateInterpolator interpolator = this.interpolator;
        if (width1 < 0)
        {
            // The interpolator gets the magnitude, and the sign is restored afterwards. The
            // default AccelerateInterpolator squares it, so depth 0.5 gives 0.25.
            clamped = clamp(-interpolator.getInterpolation(-width1), -1f, 1f);
        }
        else if (width1 > 0)
        {
            clamped = clamp(interpolator.getInterpolation(width1), -1f, 1f);
        }

        if (clamped == 0f)
        {   // If scroll isn't needed, return.
            return 0f;
        }

        final float factor = this.scrollFactor[idx] * width;
        final float min = this.minVelocity[idx];
        final float max = this.maxVelocity[idx];

        if (clamped > 0f) {
            // Clamping the magnitude to at least minVelocity means any touch inside an edge
            // scrolls at least that fast.
            return (clamp(clamped * factor, min, max));
        }
        return (-clamp(-clamped * factor, min, max));
    }

    /**
     * Computes the distance till an edge of the scroll.
     */
    public final float computeEdgeOffset(float touch, float edge)
    {
        // This also keeps the divisions below from dividing by zero.
        if (edge == 0)
        {   // No edge area, so no scrolling.
            return 0f;
        }

        // Find the touch position within the edge of the target view.
        if (this.edgeType == 0 || this.edgeType == 1)
        {
            if (touch < edge)
            {
                if (touch >= 0) {
                    // Depth grows toward the edge, e.g. edge 200 and touch 50 give 0.75, and touch
                    // 0 gives 1.
                    return (1f - touch / edge);
                }
                // A touch past the edge keeps full strength only with type 1 and a scroll already
                // scheduled; type 0 gives 0.
                if (this.scheduled && this.edgeType == 1)
                {
                    return 1f;
                }
            }
        } else if (this.edgeType == 2 && touch < 0) {
            // Strength grows with the distance outside, e.g. touch -100 and edge 200 give 0.5, and
            // it is not capped here.
            return (touch / -edge);
        }
        return 0;
    }

    /** Requests the auto-scroll to stop. */
    public final void advanceScroll()
    {
        // While active, only scheduled is cleared; the ramp-down values are set only when active
        // is false.
        if (this.active)
        {
            this.scheduled = false;
        }
        else
        { // Start ramping down the scroll.
            final ScrollState scrollState = this.scrollState;

            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // Elapsed time is clamped to 0 through rampDownDuration, e.g. 800 ms with a 500 ms
            // ramp becomes 500.
            int deltaTime = (int) (currentTime - scrollState.startTime);

            final int duration = scrollState.rampDownDuration;
            if (deltaTime > duration)
            {
                deltaTime = duration;
            }
            else if (deltaTime < 0)
            {
                deltaTime = 0;
            }
            scrollState.effectiveRampDown = (deltaTime);
            scrollState.stopValue = scrollState.getValueAt(currentTime);
            scrollState.stopTime = (currentTime);
        }
    }

    /**
     * Checks if there's anywhere new to go.
     * @return true if the list can scroll in the vertical direction of the velocity.
     */
    public final boolean canScrollInDirection()
    {
        final ScrollState scrollState = this.scrollState;
        float velocityY = scrollState.velocityY;
        // A zero velocity gives NaN, which casts to 0, so there is no direction and the result is
        // false.
        int direction = (int) (velocityY / Math.abs(velocityY));

        boolean canScroll = false;
        if (direction != 0)
        {
            final ListView absListView = this.listView;
            final int itemCount = absListView.getCount();
            if (itemCount != 0)
            {
                final int childCount = absListView.getChildCount();
                final int firstPos = absListView.getFirstVisiblePosition();
                if (direction > 0)
                {
                    // Can scroll if not showing the last element in the list view.
                    // (it's not the last element OR the last list element is not fully shown)
                    canScroll = ((firstPos + childCount) < itemCount)
                            || (absListView.getChildAt(childCount - 1).getBottom()
                            > absListView.getHeight());
                }
                else if (direction < 0)
                {
                    // Can scroll if not showing the start of the first list element.
                    // (it's not the first element OR the top of the first list element is hidden)
                    canScroll = (firstPos > 0)
                            || (absListView.getChildAt(0).getTop() < 0);
                }
            }
        }
        return canScroll;
    }
}
