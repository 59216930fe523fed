/*
 * Shows a stack of circular avatar cards that the user drags right to accept or left to reject,
 * with pass and play buttons on either side of the top card. Each item is wrapped in a Holder, and
 * all holders sit in one list whose index 0 is the top card. onDraw paints the visible holders
 * from deepest to top, so each lower card is drawn smaller and higher. A touch either presses one
 * of the Clickable regions or drags the top holder. On release, getResultOfDrag decides the
 * outcome, and then either animateOut sends the card off screen or a return animation brings it
 * back. The swipe listener is told when the exit animation starts; when it ends, the holder is
 * removed and the card that has just become visible fades in.
 */
package com.renvifen.core.newGameMenu.views.swipe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T must supply both an image URL and the profile data drawn around the card; an item that is
 * added again is matched to its existing holder with equals.
 */
public class SwipeView<T extends SwipeView.RemoteImage & SwipeView.Behaved> extends View {

    /**
     * Each level of depth lifts a card by this amount, so the stack fans upward; the value is
     * negative because screen y grows downward.
     */
    private static final int STACK_OFFSET_Y = -Utils.pixelsFromDp(12);
    /**
     * Radius of the top card; it also sets the vertical origin, the button positions, the text
     * area and the measured height.
     */
    private static final int RADIUS = Utils.pixelsFromDp(72);
    private static final int BEHAVIOR_RADIUS = Utils.pixelsFromDp(35);
    private static final int BUTTON_RADIUS = Utils.pixelsFromDp(30);
    private static final int LEVEL_RADIUS = Utils.pixelsFromDp(28);
    private static final int DECORATOR_RADIUS = Utils.pixelsFromDp(24);
    public static final int IMAGE_BUTTON_GAP = Utils.pixelsFromDp(33);

    private static final int AVATAR_STROKE_COLOR = Res.getColor(R.color.fragment_ngm_avatar_stroke);
    private static final int AVATAR_STROKE_WIDTH = Utils.pixelsFromDp(2);
    /**
     * Zero, so the shadow branches in circleTransformation add no extra size to the output bitmap.
     */
    private static final int SHADOW_LENGTH = Utils.pixelsFromDp(0);

    /**
     * Horizontal drag distance at which the button on the side being dragged toward has faded out
     * completely.
     */
    private static final float BUTTON_FADE_THRESHOLD = Utils.pixelsFromDp(50);
    /**
     * Drag distance at which the top card's overlays are fully faded and its accept or reject icon
     * is fully opaque; past it, a release with no opposing velocity still counts as a decision.
     */
    private static final float DECISION_THRESHOLD = Utils.pixelsFromDp(100);
    /**
     * How far the top card must move before the card beneath starts fading its text, behaviors and
     * banners in.
     */
    public static final int CROSSFADE_BANDGAP = Utils.pixelsFromDp(100);

    private static final int TOP_BANNER_HEIGHT = Utils.pixelsFromDp(20);
    private static final int TOP_BANNER_PADDING = Utils.pixelsFromDp(5);
    public static final int TOP_BANNER_COLOR = Res.getColor(R.color.fragment_ngm_top_banner);
    public static final int TOP_BANNER_HIGHLIGHT_COLOR = Res.getColor(R.color.fragment_ngm_top_banner_highlight);

    public static final int REJECT_COLOR = Res.getColor(R.color.fragment_ngm_reject);
    public static final int ACCEPT_COLOR = Res.getColor(R.color.fragment_ngm_accept);

    public static final int TEXT_COLOR = Res.getColor(R.color.fragment_ngm_text);
    public static final int SUBTEXT_COLOR = Res.getColor(R.color.fragment_ngm_subtext);

    public static final String STRING_PASS = Res.capsString(R.string.pass, FontViewUtils.CAPS_WORDS);
    public static final String STRING_PLAY = Res.capsString(R.string.play, FontViewUtils.CAPS_WORDS);
    public static final String STRING_ONLINE_NOW = Res.capsString(R.string.online_now, FontViewUtils.CAPS_WORDS);
    public static final String STRING_NEARBY = Res.capsString(R.string.nearby, FontViewUtils.CAPS_WORDS);


    public interface RemoteImage {
        String getImageUrl();
    }

    public interface Behaved {
        String getName();
        List<UserBehavior> getBehaviors();
        boolean isOnlineNow();
        boolean isNearby();
        int getAvgScore();
        int getLevel();
        User.Presence getPresence();
        EquippedVanityItems getEquippedVanityItems();
    }

    /**
     * Both callbacks fire when the exit animation starts, and they receive its duration in
     * milliseconds.
     */
    public interface SwipeListener<T> {
        public void onAccepted(T acceptedItem, long duration);

        public void onRejected(T rejectedItem, long duration);
    }

    /**
     * Crops a bitmap to its centered square and paints it as a circle with a thin outline. The
     * Canvas and Paint objects are created once and reused on every call.
     */
    private static final Transformation circleTransformation = new Transformation() {
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        Paint stroke = new Paint();
        Drawable shadow = createShadowDrawable();

        {
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(AVATAR_STROKE_WIDTH);
            stroke.setColor(AVATAR_STROKE_COLOR);
            stroke.setAntiAlias(true);
        }

        // Builds an oval with a radial gradient: clear at the center, darkening to a translucent
        // black at 95% of the radius, then clear again at the edge, which gives a soft ring.
        private Drawable createShadowDrawable() {
            final int black = Color.parseColor("#55000000");
            final int clear = Color.parseColor("#00000000");
            final int[] colors = new int[]{
                    Color.TRANSPARENT,
                    black,
                    clear
            };

            PaintDrawable drawable = new PaintDrawable();
            drawable.setShape(new OvalShape());

            float[] stops = new float[]{
                    0.0F,
                    0.95F,
                    1.0F
            };

            drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // The gradient radius is half the width, so the stops run from the center out
                    // to the oval's edge.
                    return new RadialGradient(width / 2, height / 2, width / 2, colors, stops, Shader.TileMode.CLAMP);
                }
            });
            return drawable;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // For a 200x300 source, size is 200, x is 0 and y is 50, so the crop takes the middle
            // 200x200 square.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // The input bitmap is recycled on every path: here when cropping made a copy, and at
            // the end when it did not. Callers must not use the source after transform returns.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // Since SHADOW_LENGTH is zero, the output is exactly size by size.
            Bitmap bitmap = Bitmap.createBitmap(SHADOW_LENGTH + size, SHADOW_LENGTH + size, source.getConfig());

            canvas.setBitmap(bitmap);

            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            if (SHADOW_LENGTH > 0) {
                shadow.setBounds(SHADOW_LENGTH, SHADOW_LENGTH, SHADOW_LENGTH + size, SHADOW_LENGTH + size);
                shadow.draw(canvas);
            }

            float radius = size / 2f;
            // The outline is inset by half its stroke width, so the whole ring stays inside the
            // bitmap instead of being clipped at the edge.
            canvas.drawCircle(radius, radius, radius, paint);
            canvas.drawCircle(radius, radius, radius - stroke.getStrokeWidth() / 2f, stroke);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell cached transformed images apart.
            return "circle";
        }
    };

    /**
     * Outcome of releasing a drag; NEITHER sends the card back to the origin.
     */
    private enum DragResult {
        ACCEPTED,
        REJECTED,
        NEITHER
    }

    public void setSwipeListener(SwipeListener<T> swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Highest list index that gets drawn; the default of 4 shows at most five cards.
     */
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /**
     * Returns null when the stack is empty.
     */
    public T getActiveItem() {
        Holder holder = getTopOfStack();
        return holder != null ? holder.item : null;
    }

    public void accept() {
        decide(true);
    }

    public void reject() {
        decide(false);
    }

    /**
     * Only acts when the top card sits exactly at the origin. A button tap is therefore ignored
     * while the card is dragged, springing back, or already leaving. Both velocities are passed as
     * zero, so animateOut uses its fallback speed.
     */
    private void decide(boolean accept) {
        Holder holder = getTopOfStack();
        if (holder != null) {
            if (holder.center.x == getOriginX() && holder.center.y == getOriginY()) {
                animateOut(holder, 0, 0, accept, getPostOutListener(accept, holder));
            }
        }
    }

    /**
     * Tappable regions. onTouchDown tests them in declaration order and the first hit wins. Every
     * state change invalidates the view so the selector drawables redraw.
     */
    private enum Clickable {
        REJECT {
            @Override
            public boolean contains(SwipeView instance, int x, int y) {
                return instance.rejectButton.getBounds().contains(x, y);
            }

            @Override
            public void setPressed(SwipeView instance) {
                instance.rejectButton.setState(PRESSED_ENABLED_STATE_SET);
                instance.invalidate();
            }

            @Override
            public void setUnpressed(SwipeView instance) {
                instance.rejectButton.setState(ENABLED_STATE_SET);
                instance.invalidate();
            }
        },
        ACCEPT {
            @Override
            public boolean contains(SwipeView instance, int x, int y) {
                return instance.acceptButton.getBounds().contains(x, y);
            }

            @Override
            public void setPressed(SwipeView instance) {
                instance.acceptButton.setState(PRESSED_ENABLED_STATE_SET);
                instance.invalidate();
            }

            @Override
            public void setUnpressed(SwipeView instance) {
                instance.acceptButton.setState(ENABLED_STATE_SET);
                instance.invalidate();
            }
        },
        /**
         * A behavior icon stays null until its image has loaded, so hits and state changes on that
         * slot do nothing until then.
         */
        BEHAVIOR_LEFT {
            @Override
            public boolean contains(SwipeView instance, int x, int y) {
                return instance.getTopOfStack() != null &&
                       instance.getTopOfStack().behaviorLeft != null &&
                       instance.getTopOfStack().behaviorLeft.getBounds().contains(x, y);
            }

            @Override
            public void setPressed(SwipeView instance) {
                if (instance.getTopOfStack() != null &&
                    instance.getTopOfStack().behaviorLeft != null) {
                    instance.getTopOfStack().behaviorLeft.setState(PRESSED_ENABLED_STATE_SET);
                    instance.invalidate();
                }
            }

            @Override
            public void setUnpressed(SwipeView instance) {
                if (instance.getTopOfStack() != null &&
                    instance.getTopOfStack().behaviorLeft != null) {
                    instance.getTopOfStack().behaviorLeft.setState(ENABLED_STATE_SET);
                    instance.invalidate();
                }
            }
        },
        BEHAVIOR_RIGHT {
            @Override
            public boolean contains(SwipeView instance, int x, int y) {
                return instance.getTopOfStack() != null &&
                       instance.getTopOfStack().behaviorRight != null &&
                       instance.getTopOfStack().behaviorRight.getBounds().contains(x, y);
            }

            @Override
            public void setPressed(SwipeView instance) {
                if (instance.getTopOfStack() != null &&
                    instance.getTopOfStack().behaviorRight != null) {
                    instance.getTopOfStack().behaviorRight.setState(PRESSED_ENABLED_STATE_SET);
                    instance.invalidate();
                }
            }

            @Override
            public void setUnpressed(SwipeView instance) {
                if (instance.getTopOfStack() != null &&
                    instance.getTopOfStack().behaviorRight != null) {
                    instance.getTopOfStack().behaviorRight.setState(ENABLED_STATE_SET);
                    instance.invalidate();
                }
            }
        };

        public abstract boolean contains(SwipeView instance, int x, int y);

        public abstract void setPressed(SwipeView instance);

        public abstract void setUnpressed(SwipeView instance);
    }

    /**
     * Per-item drawing state. center is the card's live position, which drags and animations move;
     * the other drawables are built once in the constructor.
     */
    private class Holder {
        public T item;

        private Point center;
        public Drawable drawable;
        public final Drawable textDrawable;
        public final TopBannerDrawable onlineNow;
        public final TopBannerDrawable nearby;
        public Drawable behaviorLeft;
        public Drawable behaviorRight;
        public BehaviorBubbleDrawable descriptionLeft;
        public BehaviorBubbleDrawable descriptionRight;

        /**
         * Full-size radius; draw scales it down by depth, but contains always tests against this
         * value.
         */
        private int radius = RADIUS;
        private int shadowLength = SHADOW_LENGTH;

        /**
         * Picasso keeps only a weak reference to a Target, so each one is held in a field to stay
         * reachable while its load is pending. Each loaded image sets its slot and requests a
         * redraw.
         */
        private final Target behaviorLeftTarget = new EmptyTarget() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                behaviorLeft = new BitmapDrawable(bitmap);
                invalidate();
            }
        };
        private final Target behaviorRightTarget = new EmptyTarget() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                behaviorRight = new BitmapDrawable(bitmap);
                invalidate();
            }
        };

        /**
         * Builds the name and score text, the two top banners, up to two behavior icons with their
         * description bubbles, and the avatar with its level badge and frame. The behavior images
         * arrive asynchronously.
         */
        public Holder(final T item, Point location) {
            this.item = item;
            center = location;

            this.textDrawable = new SwipeTextDrawable(item.getName(), item.getAvgScore(), item.getPresence()).setColors(TEXT_COLOR, SUBTEXT_COLOR);
            this.onlineNow = new TopBannerDrawable(getResources().getDrawable(R.drawable.new_game_icon_online_now).mutate(), STRING_ONLINE_NOW, TOP_BANNER_HIGHLIGHT_COLOR);
            this.nearby = new TopBannerDrawable(getResources().getDrawable(R.drawable.new_game_icon_nearby).mutate(), STRING_NEARBY, TOP_BANNER_HIGHLIGHT_COLOR);

            Picasso picasso = Picasso.with(getContext());

            // Only the first two behaviors are used; with exactly one behavior, the right slot and
            // its bubble stay null.
            List<UserBehavior> behaviors = item.getBehaviors();
            if (behaviors != null && !behaviors.isEmpty()) {
                UserBehavior behaviorLeft = behaviors.get(0);
                picasso.load(behaviorLeft.getNewGameImage()).into(behaviorLeftTarget);
                this.descriptionLeft = new BehaviorBubbleDrawable(behaviorLeft.getDescription()).setLeftAligned(true);

                if (behaviors.size() >= 2) {
                    UserBehavior behaviorRight = behaviors.get(1);
                    picasso.load(behaviorRight.getNewGameImage()).into(behaviorRightTarget);
                    this.descriptionRight = new BehaviorBubbleDrawable(behaviorRight.getDescription()).setLeftAligned(false);
                }
            }

            // If the item has no frame equipped, the default frame for that domain is used
            // instead.
            VanityItem vanityFrame = VanityItemManager.getInstance().getEquippedVanityItemFromList(item.getEquippedVanityItems(), VanityDomain.VanityFrames);
            if (vanityFrame == null) {
                vanityFrame = VanityItemManager.getInstance().getDefaultVanityItemForDomain(VanityDomain.VanityFrames);
            }

            this.drawable = new AvatarDrawable.Builder(getContext(), true)
                .withAvatarImageUri(item.getImageUrl())
                .withPlaceholder(AvatarDrawable.DEFAULT_AVATARS[0])
                .withLevelBadge(item.getLevel())
                .withVanityItem(vanityFrame)
                .build();
		}


        /**
         * Draws this card at stack position depth, where xPixelsFromCenter is the top card's
         * current drag offset. As the top card is dragged, deeper cards move part of the way
         * toward the next level up.
         */
        public void draw(Canvas canvas, int depth, int xPixelsFromCenter) {
            if (this.drawable != null) {
                // Example: at depth 2 with no drag, ratio is 0 and effectiveDepth is 2, so factor
                // is 0.95 squared (0.9025) and the card is lifted by twice STACK_OFFSET_Y.
                // Dragging the top card a full DECISION_THRESHOLD makes effectiveDepth 1.
                float ratio = bounded(-1, 1, (float)xPixelsFromCenter / DECISION_THRESHOLD);
                float effectiveDepth = Math.max(0, depth - Math.abs(ratio));

                double factor = Math.pow(.95F, effectiveDepth);

                int radius = (int) (this.radius * factor);
                int shadowLength = (int) (this.shadowLength * factor);
                int xOffset = (int) (0 * effectiveDepth);
                int yOffset = (int) (STACK_OFFSET_Y * effectiveDepth);

                int left = center.x - radius + xOffset;
                int top = center.y - radius + yOffset;
                int right = center.x + radius + shadowLength + xOffset;
                int bottom = center.y + radius + shadowLength + yOffset;

                this.drawable.setBounds(left, top, right, bottom);

                // The top card's overlays fade as it moves away from the origin; at half of
                // DECISION_THRESHOLD, alpha is 127.
                if (depth == 0) {
                    int alpha = (int)(255 * (1 - Math.abs(ratio)));
                    drawBehaviors(canvas, alpha);
                    drawText(canvas, alpha);
                    drawTopBanner(canvas, alpha);
                }
                else if (depth == 1) {
                    // The card beneath shows its overlays only once the top card has moved past
                    // CROSSFADE_BANDGAP. With both values at 100dp, an offset of 150dp gives a
                    // ratio of 0.5 and an alpha of 127. Cards at depth 2 and below never draw
                    // overlays.
                    ratio = (Math.abs((float)xPixelsFromCenter) - CROSSFADE_BANDGAP) / DECISION_THRESHOLD;
                    int alpha = (int)(255 * bounded(0, 1, ratio));
                    drawBehaviors(canvas, alpha);
                    drawText(canvas, alpha);
                    drawTopBanner(canvas, alpha);
                }


                // The overlays above are drawn before this clip. The clip keeps the raised lower
                // cards and the avatar from painting over the top banner strip.
                canvas.save();
                canvas.clipRect(0, TOP_BANNER_HEIGHT, canvas.getWidth(), canvas.getHeight());
                this.drawable.draw(canvas);

                // At depth 0, ratio still holds the drag ratio computed above, so the decorator
                // grows more opaque as the overlays fade.
                if (depth == 0) {
                    int alpha = (int) (255 * (1 - Math.abs(ratio)));
                    drawDecorator(canvas, center.x, center.y, ratio);
                    drawBehaviorBubbles(canvas, alpha);
                }
                canvas.restore();
			}
		}

        /**
         * Bubbles are shown only while a behavior icon is held down, and they point at a spot half
         * a behavior radius below the card's bottom edge, above the icon's center.
         */
        private void drawBehaviorBubbles(Canvas canvas, int alpha) {
            if (descriptionLeft != null && showDescriptionLeft) {
                int centerX = getOriginX() - RADIUS - BEHAVIOR_RADIUS - IMAGE_BUTTON_GAP;
                int centerY = getOriginY() + RADIUS + BEHAVIOR_RADIUS/2;
                descriptionLeft.pointAt(centerX, centerY);
                descriptionLeft.setAlpha(alpha);
                descriptionLeft.draw(canvas);
            }
            if (descriptionRight != null && showDescriptionRight) {
                int centerX = getOriginX() + RADIUS + BEHAVIOR_RADIUS + IMAGE_BUTTON_GAP;
                int centerY = getOriginY() + RADIUS + BEHAVIOR_RADIUS/2;
                descriptionRight.pointAt(centerX, centerY);
                descriptionRight.setAlpha(alpha);
                descriptionRight.draw(canvas);
            }
        }

        /**
         * Highlights each banner by the item's current online and nearby flags on every draw. The
         * online banner is pinned to the left edge and the nearby banner to the right edge.
         */
        private void drawTopBanner(Canvas canvas, int alpha) {
            onlineNow.highlight(item.isOnlineNow());
            nearby.highlight(item.isNearby());

            onlineNow.setAlpha(alpha);
            nearby.setAlpha(alpha);

            // With a 20dp banner, the vertical padding is one eighth of the height in pixels
            // (integer division) and the icon is three quarters of it.
            int padding = TOP_BANNER_HEIGHT/8;
            int iconSize = TOP_BANNER_HEIGHT*3/4;
            onlineNow.setBounds(TOP_BANNER_PADDING, padding, onlineNow.getWidth(iconSize) + TOP_BANNER_PADDING, TOP_BANNER_HEIGHT - padding);
            onlineNow.draw(canvas);

            int width = getWidth();
            nearby.setBounds(width - nearby.getWidth(iconSize) - TOP_BANNER_PADDING, padding, width - TOP_BANNER_PADDING, TOP_BANNER_HEIGHT - padding);
            nearby.draw(canvas);
        }

        /**
         * Shows the play icon when the card is right of the origin and the pass icon when it is
         * left, with alpha equal to the clamped drag ratio. At exactly the origin neither is
         * drawn.
         */
        public void drawDecorator(Canvas canvas, int centerX, int centerY, float ratio) {
            int alpha = (int) (255 * bounded(0, 1, Math.abs(ratio)));

            int left = centerX - DECORATOR_RADIUS;
            int right = centerX + DECORATOR_RADIUS;
            int top = centerY - DECORATOR_RADIUS;
            int bottom = centerY + DECORATOR_RADIUS;

            if (ratio > 0) {
                acceptDecorator.setBounds(left, top, right, bottom);
                acceptDecorator.setAlpha(alpha);
                acceptDecorator.draw(canvas);
            }
            else if (ratio < 0) {
                rejectDecorator.setBounds(left, top, right, bottom);
                rejectDecorator.setAlpha(alpha);
                rejectDecorator.draw(canvas);
            }
        }

        /**
         * Text occupies a box as wide as the full card, starting at its bottom edge and extending
         * two behavior radii down, always measured from the origin rather than from the card's
         * moving center.
         */
        private void drawText(Canvas canvas, int alpha) {
            int left = getOriginX() - RADIUS;
            int right = getOriginX() + RADIUS;
            int top = getOriginY() + RADIUS;
            int bottom = getOriginY() + RADIUS + BEHAVIOR_RADIUS*2;

            textDrawable.setAlpha(alpha);
            textDrawable.setBounds(left, top, right, bottom);
            textDrawable.draw(canvas);
        }

        /**
         * The behavior icons are placed in line with the pass and play buttons but lower, centered
         * one behavior radius below the card's bottom edge.
         */
        private void drawBehaviors(Canvas canvas, int alpha) {
            if (behaviorLeft != null) {
                int centerX = getOriginX() - RADIUS - BEHAVIOR_RADIUS - IMAGE_BUTTON_GAP;
                int centerY = getOriginY() + RADIUS + BEHAVIOR_RADIUS;
                behaviorLeft.setBounds(centerX - BEHAVIOR_RADIUS, centerY - BEHAVIOR_RADIUS, centerX + BEHAVIOR_RADIUS, centerY + BEHAVIOR_RADIUS);
                behaviorLeft.setAlpha(alpha);
                behaviorLeft.draw(canvas);
            }
            if (behaviorRight != null) {
                int centerX = getOriginX() + RADIUS + BEHAVIOR_RADIUS + IMAGE_BUTTON_GAP;
                int centerY = getOriginY() + RADIUS + BEHAVIOR_RADIUS;
                behaviorRight.setBounds(centerX - BEHAVIOR_RADIUS, centerY - BEHAVIOR_RADIUS, centerX + BEHAVIOR_RADIUS, centerY + BEHAVIOR_RADIUS);
                behaviorRight.setAlpha(alpha);
                behaviorRight.draw(canvas);
            }
        }

        /**
         * Mutates the Point in place; the animation listeners rely on this by reading the current
         * x or y back from center.
         */
        public void moveTo(int x, int y) {
            center.x = x;
            center.y = y;
        }

        public void moveBy(int x, int y) {
            center.x += x;
            center.y += y;
        }

        public int xPixelsFromCenter() {
            return center.x - getOriginX();
        }

        /**
         * Rejects points outside the bounding square first, then keeps those that satisfy the
         * circle equation dx² + dy² <= r².
         */
        public boolean contains(float x, float y) {
            boolean inside = false;
            if (!(x < center.x - radius) && !(x > center.x + radius) && !(y < center.y - radius) && !(y > center.y + radius)) {
                float xNum = (x - center.x) * (x - center.x);
                float yNum = (y - center.y) * (y - center.y);
                if (xNum / (radius*radius) + yNum / (radius*radius) <= 1) {
                    inside = true;
                }
            }
            return inside;
        }
    }

    /**
     * Set when a touch lands on a Clickable; an ongoing touch is either a press of this region or
     * a drag, never both.
     */
    private Clickable currentlyPressed;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private boolean showDescriptionLeft;
    private boolean showDescriptionRight;

    private SwipeListener<T> swipeListener;
    /**
     * Obtained when a drag starts and recycled on release or cancel.
     */
    VelocityTracker tracker;

    /**
     * Field initializers run in textual order, and comingSoon copies placeHolder, so this field
     * must stay above it.
     */
    private final Drawable placeHolder = getPlaceholderDrawable(R.drawable.icon_unknown_user_xlarge_6);
    private final Drawable comingSoon = getComingSoonDrawable();
    private final AnimationDrawable spinner = getSpinner();

    /**
     * The two decision buttons use selector backgrounds, so the constructors set them to the
     * enabled state before the first draw.
     */
    private final Drawable rejectButton = new DecisionButtonDrawable(getResources().getDrawable(R.drawable.selector_widget_button_primary_cancel_background), getResources().getDrawable(R.drawable.new_game_avatar_icon_pass), STRING_PASS);
    private final Drawable acceptButton = new DecisionButtonDrawable(getResources().getDrawable(R.drawable.selector_widget_button_primary_light_background), getResources().getDrawable(R.drawable.new_game_avatar_icon_play), STRING_PLAY);

    /**
     * Decorators are drawn over the top card to show which decision the current drag leads toward.
     */
    private final Drawable rejectDecorator = new OverlayDrawable(getResources().getDrawable(R.drawable.new_game_avatar_icon_pass), REJECT_COLOR);
    private final Drawable acceptDecorator = new OverlayDrawable(getResources().getDrawable(R.drawable.new_game_avatar_icon_play), ACCEPT_COLOR);

    private boolean loading;
    private int maxDepth;
    /**
     * Raw list of Holder; index 0 is the top card, and each read casts back to Holder.
     */
    private List holders;

    /**
     * Every constructor repeats the same setup: enabled button states, maxDepth 4 and an empty
     * holder list.
     */
    public SwipeView(Context context) {
        super(context);
        rejectButton.setState(ENABLED_STATE_SET);
        acceptButton.setState(ENABLED_STATE_SET);
        maxDepth = 4;
        holders = new ArrayList();
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rejectButton.setState(ENABLED_STATE_SET);
        acceptButton.setState(ENABLED_STATE_SET);
        maxDepth = 4;
        holders = new ArrayList();
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rejectButton.setState(ENABLED_STATE_SET);
        acceptButton.setState(ENABLED_STATE_SET);
        maxDepth = 4;
        holders = new ArrayList();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rejectButton.setState(ENABLED_STATE_SET);
        acceptButton.setState(ENABLED_STATE_SET);
        maxDepth = 4;
        holders = new ArrayList();
    }

    /**
     * The spinner is drawn only while the stack is empty and loading is true.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        for (int i = 0, length = holders.size(); i < length; i++) {
            Holder holder = (Holder) holders.get(i);
            holder.moveTo(getOriginX(), getOriginY());
        }
    }

    /**
     * Draws the banner strip, then either the empty-state placeholder or the buttons and the card
     * stack.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTopBanner(canvas);

        if (holders.isEmpty()) {
            drawComingSoon(canvas);
        }
        else {
            spinner.stop();

            // With ten holders and maxDepth 4, indices 4 down to 0 are drawn, so the top card is
            // painted last and ends up on top.
            int i = holders.size()-1;
            i = Math.min(i, maxDepth);

            Holder topOfStack = getTopOfStack();
            int xPixelsFromCenter = topOfStack != null ? topOfStack.xPixelsFromCenter() : 0;
            // Example: a card dragged 25dp right gives a ratio of 0.5, so the play button is drawn
            // at alpha 127 while the pass button stays fully opaque.
            float ratio = bounded(-1, 1, (float)xPixelsFromCenter / BUTTON_FADE_THRESHOLD);

            drawRejectButton(canvas, ratio);
            drawAcceptButton(canvas, ratio);

            for (; i >= 0; --i) {
                Holder holder = (Holder) this.holders.get(i);
                holder.draw(canvas, i, xPixelsFromCenter);
            }
        }
    }

    /**
     * Shows a greyscale placeholder avatar at the origin, with the loading spinner centered over
     * it while loading.
     */
    private void drawComingSoon(Canvas canvas) {
        int x = getOriginX();
        int y = getOriginY();

        comingSoon.setBounds(x - RADIUS, y - RADIUS, x + RADIUS, y + RADIUS);
        comingSoon.draw(canvas);

        if (loading) {
            spinner.setBounds(x - DECORATOR_RADIUS, y - DECORATOR_RADIUS, x + DECORATOR_RADIUS, y + DECORATOR_RADIUS);
            spinner.start();
            spinner.draw(canvas);
        }
        else {
            spinner.stop();
        }
    }

    private void drawTopBanner(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), TOP_BANNER_HEIGHT);
        canvas.drawColor(TOP_BANNER_COLOR);
        canvas.restore();
    }

    /**
     * The button centers sit one card radius plus IMAGE_BUTTON_GAP plus one button radius to each
     * side of the origin.
     */
    private void drawAcceptButton(Canvas canvas, float ratio) {
        int centerX = getOriginX() + RADIUS + BUTTON_RADIUS + IMAGE_BUTTON_GAP;
        int centerY = getOriginY();

        acceptButton.setBounds(centerX - BUTTON_RADIUS, centerY - BUTTON_RADIUS, centerX + BUTTON_RADIUS, centerY + BUTTON_RADIUS);
        // Alpha is 1 minus the ratio, clamped, so dragging left pushes the value above 1 and the
        // play button stays fully opaque.
        int alpha = (int) (255 * bounded(0, 1, 1 - ratio));
        acceptButton.setAlpha(alpha);
        acceptButton.draw(canvas);
    }

    private void drawRejectButton(Canvas canvas, float ratio) {
        int centerX = getOriginX() - RADIUS - BUTTON_RADIUS - IMAGE_BUTTON_GAP;
        int centerY = getOriginY();

        rejectButton.setBounds(centerX - BUTTON_RADIUS, centerY - BUTTON_RADIUS, centerX + BUTTON_RADIUS, centerY + BUTTON_RADIUS);
        int alpha = (int)(255 * bounded(0, 1, 1 + ratio));
        rejectButton.setAlpha(alpha);
        rejectButton.draw(canvas);
    }

    /**
     * Adds each item in list order through the varargs overload.
     */
    public void add(List<T> items) {
        for (T item : items) {
            add(item);
        }
    }

    /**
     * New items go to the bottom of the stack and fade in. An item equal to one already present
     * replaces that holder's item in place, keeping its position but leaving its drawables
     * unchanged.
     */
    public void add(T... items) {
        for (T item : items) {
            Holder holder = getExistingHolder(item);

            if (holder == null) {
                Point point = new Point(getOriginX(), getOriginY());
                holder = new Holder(item, point);
                holders.add(holder);
                fadeInHolder(holder);
            }
            else {
                holder.item = item;
                invalidate();
            }
        }
    }

    /**
     * Linear search that uses the item's equals; returns null when nothing matches.
     */
    private Holder getExistingHolder(RemoteImage t) {
        for (Holder holder: (List<Holder>)holders) {
            if (holder.item.equals(t)) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Holder holder = getTopOfStack();
        if (holder != null) {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event, holder);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(event, holder);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event, holder);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onTouchCancel(holder);
                    break;
            }
        }

        return true;
    }

    /**
     * Any open behavior bubble closes on release. A drag ends in a decision or a spring-back; a
     * press triggers a click only if the finger is still inside the region it pressed.
     */
    private void onTouchUp(MotionEvent event, Holder holder) {
        showDescriptionLeft(false);
        showDescriptionRight(false);

        if (dragging) {
            // Velocity is computed in pixels per second and then divided by 1000, so vX0 and vY0
            // are in pixels per millisecond, the unit animateOut and getResultOfDrag expect.
            tracker.computeCurrentVelocity(1000);
            float vX0 = tracker.getXVelocity()/1000;
            float vY0 = tracker.getYVelocity()/1000;

            DragResult result = getResultOfDrag(holder.center.x, holder.center.y, vX0, vY0);
            switch (result) {
                case ACCEPTED:
                case REJECTED:
                    boolean isRight = result == DragResult.ACCEPTED;
                    animateOut(holder, vX0, vY0, isRight, getPostOutListener(isRight, holder));
                    break;
                case NEITHER:
                    AnimatorUpdateListener xListener = getXAnimatorUpdateListener(holder);
                    AnimatorUpdateListener yListener = getYAnimatorUpdateListener(holder);
                    // Springs the card back to the origin over 500 ms, starting from the release
                    // velocity.
                    Animator animator = InitialVelocityAnimator.ofInt(vX0, vY0, holder.center.x, holder.center.y, getOriginX(), getOriginY(), xListener, yListener, 500);
                    animator.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Snaps the card to the exact origin once the animation ends, which
                            // decide requires before the buttons work again.
                            holder.moveTo(getOriginX(), getOriginY());
                        }
                    });
                    animator.start();
                    break;
            }
            tracker.recycle();
        }
        else if (currentlyPressed != null) {
            currentlyPressed.setUnpressed(this);
            if (currentlyPressed.contains(this, (int) event.getX(), (int) event.getY())) {
                onButtonClicked(currentlyPressed);
            }
            currentlyPressed = null;
        }
        dragging = false;
    }

    /**
     * A cancel drops the drag without a decision and puts the card straight back at the origin.
     */
    private void onTouchCancel(Holder holder) {
        showDescriptionLeft(false);
        showDescriptionRight(false);

        if (dragging) {
            tracker.recycle();
            holder.moveTo(getOriginX(), getOriginY());
            invalidate();
        }
        else if (currentlyPressed != null) {
            currentlyPressed.setUnpressed(this);
            currentlyPressed = null;
        }
        dragging = false;
    }

    private void onButtonClicked(Clickable button) {
        switch(button) {
            case REJECT:
                reject();
                break;
            case ACCEPT:
                accept();
                break;
        }
    }

    private void showDescriptionLeft(boolean value) {
        showDescriptionLeft = value;
        invalidate();
    }
    private void showDescriptionRight(boolean value) {
        showDescriptionRight = value;
        invalidate();
    }

    /**
     * During a drag, the card moves by the finger's change since the last event, truncated to
     * whole pixels. During a press, sliding off the region cancels the press.
     */
    private void onTouchMove(MotionEvent event, Holder holder) {
        if (dragging) {
            tracker.addMovement(event);

            float deltaX = (event.getX() - lastX);
            float deltaY = (event.getY() - lastY);

            holder.moveBy((int)deltaX, (int)deltaY);

            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        }
        else if (currentlyPressed != null) {
            if (!currentlyPressed.contains(this, (int) event.getX(), (int) event.getY())) {
                currentlyPressed.setUnpressed(this);
                currentlyPressed = null;
            }
        }
    }

    /**
     * Clickable regions take priority over the card; a drag starts only when no region was hit and
     * the touch lies inside the top card's circle.
     */
    private void onTouchDown(MotionEvent event, Holder holder) {
        for (final Clickable clickable : Clickable.values()) {
            if (clickable.contains(this, (int)event.getX(), (int)event.getY())) {
                clickable.setPressed(this);
                currentlyPressed = clickable;
                switch(clickable) {
                    case BEHAVIOR_LEFT:
                        showDescriptionLeft(true);
                        break;
                    case BEHAVIOR_RIGHT:
                        showDescriptionRight(true);
                        break;
                }
                return;
            }
        }
        if (holder.contains(event.getX(), event.getY())) {
            dragging = true;
            lastX = event.getX();
            lastY = event.getY();
            tracker = VelocityTracker.obtain();
        }
    }

    /**
     * When the exit animation starts, the listener is told the decision. When it ends, the holder
     * is removed from the stack.
     */
    private EmptyAnimatorListener getPostOutListener(final boolean accepted, final Holder holder) {
        return new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holders.remove(holder);
                // After the removal, index maxDepth is the card that has just become visible; with
                // maxDepth 4 and six holders left, the holder at index 4 fades in.
                if (holders.size() > maxDepth) {
                    Holder newHolder = (Holder) holders.get(maxDepth);
                    fadeInHolder(newHolder);
                }
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (swipeListener != null && accepted) {
                    swipeListener.onAccepted(holder.item, animation.getDuration());
                }
                if (swipeListener != null && !accepted) {
                    swipeListener.onRejected(holder.item, animation.getDuration());
                }
            }
        };
    }

    /**
     * Sends the card one radius past the left or right edge. The duration comes from the distance
     * and the horizontal speed, and y keeps moving at the release speed.
     */
    private void animateOut(Holder holder, float vX0, float vY0, boolean right, Animator.AnimatorListener listener) {

        AnimatorUpdateListener xListener = getXAnimatorUpdateListener(holder);
        AnimatorUpdateListener yListener = getYAnimatorUpdateListener(holder);

        // Example with width 1080 and RADIUS 216 pixels: moving right from x 540, destX is 1296.
        // With no rightward speed the reference is 1, giving 756 ms, which becomes 567 after the
        // 0.75 factor and is then capped at 250. At 6 px/ms the duration is 126, and 94 after the
        // factor.
        int destX = right ? getWidth() + RADIUS : 0 - RADIUS;
        float reference = right
                                ? vX0 > 0
                                        ? vX0
                                        : 1
                                : vX0 < 0
                                        ? vX0
                                        : -1;
        int duration = (int) ((destX - holder.center.x) / reference);
        int durationMax = 250;
        duration = (int) Math.min(duration * .75F, durationMax);
        // Vertical travel continues at the release speed for the whole duration; button decisions
        // pass vY0 as 0, so the card leaves horizontally.
        int destY = (int) (holder.center.y + (duration * vY0));

        Animator animator = InitialVelocityAnimator.ofInt(vX0, vY0, holder.center.x, holder.center.y, destX, destY, xListener, yListener, duration);
        animator.addListener(listener);

        animator.start();
        invalidate();
    }

    /**
     * Each listener writes only one axis and keeps the other from center, so the two animated
     * values can update separately.
     */
    private AnimatorUpdateListener getYAnimatorUpdateListener(final Holder holder) {
        return new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                holder.moveTo(holder.center.x, (Integer) animation.getAnimatedValue());
                invalidate();
            }
        };
    }

    private AnimatorUpdateListener getXAnimatorUpdateListener(final Holder holder) {
        return new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                holder.moveTo((Integer) animation.getAnimatedValue(), holder.center.y);
                invalidate();
            }
        };
    }

    /**
     * Fades the avatar alpha from 0 to 255 over 500 ms; it skips the update while the drawable is
     * null.
     */
    private void fadeInHolder(final Holder newHolder) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                if (newHolder.drawable != null) {
                    newHolder.drawable.setAlpha(alpha);
                    invalidate();
                }
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * A release past IMAGE_BUTTON_GAP needs a speed above 3 px/ms toward that side. A release past
     * DECISION_THRESHOLD only needs no speed away from it. Example: 40dp right at 4 px/ms is
     * ACCEPTED, 120dp right at rest is ACCEPTED, and 50dp right at 1 px/ms is NEITHER.
     */
    private DragResult getResultOfDrag(int x, int y, float vX0, float vY0) {
        return x > getOriginX() + IMAGE_BUTTON_GAP && vX0 > 3
                ? DragResult.ACCEPTED
                : x > getOriginX() + DECISION_THRESHOLD && vX0 >= 0
                        ? DragResult.ACCEPTED
                        : x < getOriginX() - IMAGE_BUTTON_GAP && vX0 < -3
                                ? DragResult.REJECTED
                                : x < getOriginX() - DECISION_THRESHOLD && vX0 <= 0
                                        ? DragResult.REJECTED
                                        : DragResult.NEITHER;
    }

    private int getOriginX() {
        return getWidth()/2;
    }

    /**
     * Fixed distance below the banner, independent of the view's height.
     */
    private int getOriginY() {
        return (int) (TOP_BANNER_HEIGHT + RADIUS*1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dW = getSuggestedMinimumWidth();
        int dH = (int) Math.max(getSuggestedMinimumHeight(), TOP_BANNER_HEIGHT + RADIUS*2.5f + BEHAVIOR_RADIUS*2.5f);
        setMeasuredDimension(getDefaultSize(dW, widthMeasureSpec), resolveSize(dH, heightMeasureSpec));
    }

    private Holder getTopOfStack() {
        return !holders.isEmpty() ? (Holder) holders.get(0) : null;
    }

    /**
     * Puts the item on top of the stack, either as a new holder or by moving its existing holder.
     * Unlike add, it does not fade the card in.
     */
    public void forceToFront(final T item) {
        Holder holder = getExistingHolder(item);

        if (holder == null) {
            Point point = new Point(getOriginX(), getOriginY());
            holder = new Holder(item, point);
            holders.add(0, holder);
            invalidate();
        }
        else {
            holder.item = item;
            holders.remove(holder);
            holders.add(0, holder);
            invalidate();
        }
    }

    /**
     * Clamps value into the range from min to max.
     */
    private float bounded(float min, float max, float value) {
        return Math.min(max, Math.max(min, value));
    }


    /**
     * Scales the resource to the full card diameter and then crops it to a circle.
     */
    private Drawable getPlaceholderDrawable(int resId) {
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(this.getResources(), resId);
        return new BitmapDrawable(circleTransformation.transform(Bitmap.createScaledBitmap(bitmap, RADIUS * 2, RADIUS * 2, false)));
    }

    /**
     * Saturation 0 turns colors into greyscale.
     */
    private static ColorMatrixColorFilter getColorMatrixColorFilter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        return new ColorMatrixColorFilter(cm);
    }

    private Drawable getComingSoonDrawable() {
        ColorMatrixColorFilter cf = getColorMatrixColorFilter();

        // mutate gives the copy its own state, so applying the grey filter does not change
        // placeHolder.
        Drawable newDrawable = placeHolder.getConstantState().newDrawable().mutate();
        newDrawable.setColorFilter(cf);

        return newDrawable;
    }

    private AnimationDrawable getSpinner() {
        AnimationDrawable spinner = (AnimationDrawable) getResources().getDrawable(com.renvifen.dice.free.R.drawable.loading);
        // Setting the callback lets each animation frame invalidate this view, which
        // verifyDrawable accepts.
        spinner.setCallback(this);
        return spinner;
    }

    /**
     * Accepts every drawable, so any drawable whose callback is this view can invalidate it and
     * schedule frames on it.
     */
    protected boolean verifyDrawable(Drawable who) {
        return true;
    }

}
