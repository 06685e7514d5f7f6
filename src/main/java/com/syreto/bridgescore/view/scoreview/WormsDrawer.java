/*
 * Keeps the worms placed on a score view by a hidden tap sequence and restores them when the view
 * is recreated. Touches go through onTouchEvent to a GestureDetector whose listener runs a small
 * state machine. When the sequence completes, the next tap adds a Worm with a random drawable at
 * the tap point and invalidates the view, which then iterates the worms read-only and draws each
 * one's lazily built ImageView. After parcel restore, setScoreView must run before any touch or
 * view creation, because only it sets scoreView and the detector.
 */
package com.syreto.bridgescore.view.scoreview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syreto.bridgescore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

class WormsDrawer implements Iterable<WormsDrawer.Worm>, Parcelable {

  private static final List<Integer> wormDrawables = new ArrayList<Integer>();
  private static final int MAX_TAP_INTERVAL = 2000;
  private static final int NO_WIDTH = 0;
  private static final float MARGIN = .15F;

  static {
    wormDrawables.add(R.drawable.worm1);
    wormDrawables.add(R.drawable.worm2);
    wormDrawables.add(R.drawable.worm3);
    wormDrawables.add(R.drawable.worm4);
    wormDrawables.add(R.drawable.worm5);
    wormDrawables.add(R.drawable.worm6);
  }

  private ScoreView scoreView = null;
  private int previousWidth = NO_WIDTH;
  private Random random = new Random();
  private List<Worm> worms = new ArrayList<Worm>();
  private GestureDetector gestureDetector;
  private long lastTapTime;

  public WormsDrawer(ScoreView scoreView) {
    setScoreView(scoreView);
  }

  private void drawWorm(float x, float y) {
    worms.add(new Worm(x, y, wormDrawables.get(random.nextInt(wormDrawables.size()))));
    scoreView.invalidate();
  }

  public void setScoreView(ScoreView scoreView) {
    // Passing the same view again changes nothing, so the detector and its tap state are kept.
    if (this.scoreView != scoreView) {
      if (previousWidth != NO_WIDTH) {
        // Only x is rescaled, by the ratio of widths: previous width 400, new 800, a worm at x=100
        // moves to 200. Skipped while no width is stored, which also avoids dividing by zero.
        for (Worm worm : worms) worm.x *= (float) scoreView.getWidth() / previousWidth;
      }
      previousWidth = scoreView.getWidth();
      // The listener is shared, so a partly entered sequence survives a view change.
      gestureDetector = new GestureDetector(scoreView.getContext(), gestureListener);
      this.scoreView = scoreView;
    }
  }

  @Override
  public Iterator<Worm> iterator() {
    // The unmodifiable wrapper stops callers from adding or removing worms through the iterator.
    return Collections.unmodifiableList(worms).iterator();
  }

  private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

    // worm drawing is activated by tapping the right and left edges alternately a certain number of times;
    // the next tap then draws a worm at its position (consecutive taps must follow within a time limit)

    private static final int STATE_DRAW = 6;
    private static final int STATE_NOTHING = 0;
    // Each right-then-left pair adds two. Starting idle, taps at right, left, right, left, right,
    // left give 1, 2, 3, 4, 5, 6, and 6 arms drawing.
    private int state = STATE_NOTHING;

    @Override
    public boolean onDown(MotionEvent e) {
      // The result goes back through onTouchEvent, so a down is reported as consumed only when
      // armed.
      return state == STATE_DRAW;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      boolean handled = false;

      long tapTime = System.currentTimeMillis();
      // A tap from idle never times out.
      if (state == STATE_NOTHING) lastTapTime = tapTime;
      // A gap over 2000 ms resets, and the same tap is then judged from idle. At state 3, a
      // right-edge tap after 2500 ms gives 1.
      if (tapTime - lastTapTime > MAX_TAP_INTERVAL) {
        state = STATE_NOTHING;
      }
      lastTapTime = tapTime;

      if (state == STATE_DRAW) {
        drawWorm(e.getX(), e.getY());
        state = STATE_NOTHING;
        handled = true;
      } else if (e.getX() <= scoreView.getWidth() * MARGIN) {
        state = state % 2 == 1 ? state + 1 : STATE_NOTHING;
      } else if (e.getX() >= scoreView.getWidth() - scoreView.getWidth() * MARGIN) {
        state = state % 2 == 0 ? state + 1 : STATE_NOTHING;
      } else {
        state = STATE_NOTHING;
      }

      return handled;
    }
  };

  /**
   * An instance field because Worm is an inner class. Field initializers run before the parcel
   * constructor body, so it is set when readTypedList uses it.
   */
  public final Creator<Worm> WORM_CREATOR = new Creator<Worm>() {

    @Override
    public Worm createFromParcel(Parcel source) {
      return new Worm(source);
    }

    @Override
    public Worm[] newArray(int size) {
      return new Worm[size];
    }
  };

  public class Worm implements Parcelable {

    private float x, y;
    private final int drawable;
    private View view = null;
    public final Creator<Worm> CREATOR = WORM_CREATOR;

    public Worm(float x, float y, int drawable) {
      this.x = x;
      this.y = y;
      this.drawable = drawable;
    }

    public Worm(Parcel in) {
      x = in.readFloat();
      y = in.readFloat();
      drawable = in.readInt();
    }

    public float getX() {
      return x;
    }

    public float getY() {
      return y;
    }

    public View getView() {
      // Cached, so each worm builds one view.
      if (view == null) view = createView();
      return view;
    }

    public View createView() {
      ImageView image = new ImageView(scoreView.getContext());
      image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      image.setImageResource(drawable);
      image.setScaleType(ImageView.ScaleType.CENTER);
      // An unspecified spec lets the image measure at its drawable's own size. The layout below
      // then fills the score view, and CENTER draws it unscaled in the middle.
      int widthMS = ViewGroup.MeasureSpec.makeMeasureSpec(NO_WIDTH
          , ViewGroup.MeasureSpec.UNSPECIFIED);
      int heightMS = ViewGroup.MeasureSpec.makeMeasureSpec(NO_WIDTH
          , ViewGroup.MeasureSpec.UNSPECIFIED);
      image.measure(widthMS, heightMS);
      image.layout(0, 0, scoreView.getWidth(), scoreView.getHeight());
      return image;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(x);
      dest.writeFloat(y);
      dest.writeInt(drawable);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must match the read order in the parcel constructor. Views are not written and are rebuilt
    // on demand.
    dest.writeInt(previousWidth);
    dest.writeTypedList(worms);
  }

  public static final Creator<WormsDrawer> CREATOR = new Creator<WormsDrawer>(){

    @Override
    public WormsDrawer createFromParcel(Parcel source) {
      return new WormsDrawer(source);
    }

    @Override
    public WormsDrawer[] newArray(int size) {
      return new WormsDrawer[size];
    }
  };

  public WormsDrawer(Parcel in) {
    previousWidth = in.readInt();
    in.readTypedList(worms, WORM_CREATOR);
  }

  public boolean onTouchEvent(MotionEvent event) {
    return this.gestureDetector.onTouchEvent(event);
  }
}
