/*
 * Tooltip bubble built in code as a RelativeLayout holding text and a rotated arrow. The
 * constructor lays out bubble and arrow for the given direction. mark then decides, from a per-tag
 * counter in Prefs, whether it should appear, and addTo attaches it at a corner of a
 * RelativeLayout or FrameLayout; mark must come before addTo. A tap on the text, or close, removes
 * it from its parent.
 */
package com.valvovo.android.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.utils.CommonUtils;

public class BubbleView extends RelativeLayout {
    /**
     * Fixed ids let the rules in layH, layV, posH and posV refer to the two children; they only
     * need to be unique within this layout.
     */
    private static final int ID_BUBBLE = 1234;
    private static final int ID_ARROW = 1235;
    
    /**
     * Both margins are raw pixels, unlike the addTo margins, which are converted from dp.
     */
    private static final int CORNER_MARGIN = 30;
    private static final int LINE_MARGIN = 4;

    public static enum Direction {
        UP, DOWN, LEFT, RIGHT
    }
    
    private TextView mBubble;
    private RotateImageView mArrow;
    private Direction mDir;
    private String mText;
    /**
     * Boxed so that null means mark has not been called; addTo throws in that case.
     */
    private Boolean willShow;
    /**
     * 0 puts the arrow near the bubble's left or top edge and 2 near its right or bottom edge; any
     * other value adds no alignment rule.
     */
    private int mPosition;
    
    public BubbleView(Context context, Direction dir, int position, String text) {
        super(context);
        mDir = dir;
        mText = text;
        mPosition = position;
        init();
    }
    
    /**
     * A times of zero or less always shows and leaves the counter alone. Otherwise the tag's
     * counter rises on each show: with times 3, calls see 0, 1 and 2, show, and store 1, 2 and 3,
     * and the fourth call sees 3 and hides. The count rises here even if addTo is never called.
     */
    public BubbleView mark(String tag, int times) {
        if (times <= 0) {
            willShow = true;
        } else {
            int cnt = Prefs.getInt(getContext(), Prefs.BUBBLE_COUNT + tag, 0);
            if (cnt < times) {
                Prefs.set(getContext(), Prefs.BUBBLE_COUNT + tag, cnt + 1);
                willShow = true;
            } else {
                willShow = false;
            }
        }
        return this;
    }
    
    /**
     * Margins are given in dp. Only LEFT and RIGHT count for dx and only UP and DOWN for dy; other
     * values add no rule or gravity for that axis. A parent that is neither a RelativeLayout nor a
     * FrameLayout gets nothing added and raises no error, and nothing is added when mark decided
     * to hide.
     */
    public BubbleView addTo(View vg, Direction dx, int marginx, Direction dy, int marginy) {
        if (willShow == null) {
            throw new RuntimeException("Forgot to mark it?");
        } else if (willShow) {
            marginx = CommonUtils.dp2px(getContext(), marginx);
            marginy = CommonUtils.dp2px(getContext(), marginy);
            if (vg instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (dx == Direction.LEFT) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.leftMargin = marginx;
                } else if (dx == Direction.RIGHT) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.rightMargin = marginx;
                }
                
                if (dy == Direction.UP) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.topMargin = marginy;
                } else if (dy == Direction.DOWN) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.bottomMargin = marginy;
                }

                ((RelativeLayout) vg).addView(this, lp);
            } else if (vg instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);                
                // No horizontal side leaves the gravity to the vertical one alone.
                lp.gravity = Gravity.NO_GRAVITY;
                if (dx == Direction.LEFT) {
                    lp.gravity = Gravity.LEFT;
                    lp.leftMargin = marginx;
                } else if (dx == Direction.RIGHT) {
                    lp.gravity = Gravity.RIGHT;
                    lp.rightMargin = marginx;
                }
                
                if (dy == Direction.UP) {
                    lp.gravity |= Gravity.TOP;
                    lp.topMargin = marginy;
                } else if (dy == Direction.DOWN) {
                    lp.gravity |= Gravity.BOTTOM;
                    lp.bottomMargin = marginy;
                }

                ((FrameLayout) vg).addView(this, lp);
            }
        }
        return this;
    }
    
    /**
     * Does nothing when the view is not attached.
     */
    public void close() {
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
    
    private void init() {
        mArrow = new RotateImageView(getContext());
        mBubble = new TextView(getContext());

        mArrow.setImageResource(R.drawable.ic_bubble_arrow);
        mArrow.setId(ID_ARROW);
        mBubble.setText(mText);
        mBubble.setBackgroundResource(R.drawable.bg_bubble);
        mBubble.setId(ID_BUBBLE);
        
        // Params must exist before layH, layV, posH, posV and margin run, because they all cast
        // and modify the existing RelativeLayout params.
        wrapContent(mArrow);
        wrapContent(mBubble);
        addView(mArrow);
        addView(mBubble);
        
        // Each direction sets the arrow rotation, places the arrow on the named side of the bubble
        // (UP above it, RIGHT to its right), slides it along that edge by position, and overlaps
        // the two by LINE_MARGIN pixels.
        switch (mDir) {
        case UP:
            mArrow.setRotate(180);
            layV(mArrow, mBubble);
            posH(mPosition);
            margin(mArrow, 0, LINE_MARGIN);
            break;
            
        case DOWN:
            mArrow.setRotate(0);
            layV(mBubble, mArrow);
            posH(mPosition);
            margin(mArrow, 0, -LINE_MARGIN);
            break;
            
        case LEFT:
            mArrow.setRotate(90);
            layH(mArrow, mBubble);
            posV(mPosition);
            margin(mArrow, LINE_MARGIN, 0);
            break;
            
        case RIGHT:
            mArrow.setRotate(270);
            layH(mBubble, mArrow);
            posV(mPosition);
            margin(mArrow, -LINE_MARGIN, 0);
            break;
        }
        
        // Draws the arrow after the bubble so it covers the overlapped LINE_MARGIN strip.
        mArrow.bringToFront();
        
        // Tapping the text removes the bubble from the parent that addTo gave it.
        mBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(BubbleView.this);
            }
        });
    }

    /**
     * For UP and DOWN, aligns the arrow's left or right edge with the bubble's, inset by
     * CORNER_MARGIN pixels.
     */
    private void posH(int position) {
        RelativeLayout.LayoutParams lp = (LayoutParams) mArrow.getLayoutParams();
        switch (position) {
        case 0:
            lp.addRule(RelativeLayout.ALIGN_LEFT, ID_BUBBLE);
            lp.leftMargin = CORNER_MARGIN;
            break;
            
        case 2:
            lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_BUBBLE);
            lp.rightMargin = CORNER_MARGIN;
            break;
        }
        mArrow.setLayoutParams(lp);
    }
    
    private void posV(int position) {
        RelativeLayout.LayoutParams lp = (LayoutParams) mArrow.getLayoutParams();
        switch (position) {
        case 0:
            lp.addRule(RelativeLayout.ALIGN_TOP, ID_BUBBLE);
            lp.topMargin = CORNER_MARGIN;
            break;
            
        case 2:
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BUBBLE);
            lp.bottomMargin = CORNER_MARGIN;
            break;
        }
        mArrow.setLayoutParams(lp);
    }

    private void layH(View anchor, View view) {
        RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, anchor.getId());
        view.setLayoutParams(params);
    }

    private void layV(View anchor, View view) {
        RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, anchor.getId());
        view.setLayoutParams(params);
    }

    /**
     * Negative margins pull the arrow toward the bubble: x of 4 sets rightMargin to -4 and y of -4
     * sets topMargin to -4. For UP, a bottomMargin of -4 on the arrow lifts the bubble below it by
     * 4 px so that the two overlap. Zero leaves that axis unchanged.
     */
    private void margin(View v, int x, int y) {
        RelativeLayout.LayoutParams params = (LayoutParams) v.getLayoutParams();
        if (x > 0) {
            params.rightMargin = -x;
        } else if (x < 0) {
            params.leftMargin = x;
        }

        if (y > 0) {
            params.bottomMargin = -y;
        } else if (y < 0) {
            params.topMargin = y;
        }

        v.setLayoutParams(params);
    }
    
    private void wrapContent(View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
    }
}
