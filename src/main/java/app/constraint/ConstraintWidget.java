/*
 * Solves one orientation of a layout item's size and position. connect and connectAnchors link
 * anchors into a graph of targets and dependents. resolveAnchor and resolveTarget map a layout
 * Anchor's target side to the start, end or baseline anchor of the owning container's horizontal
 * or vertical widget. resolveConnection waits until both bounding anchors are resolved, then sets
 * this widget's size from the container's limits, ratio or aspect ratio and places its two anchors
 * by the container's bias.
 */
package app.constraint;

import app.core.Anchor;
import app.core.WidgetContainer;
import text.StringUtils;

public abstract class ConstraintWidget implements LayoutItem {

    /**
     * Resolved size in this orientation, read by getSolvedValue and resolveConnection.
     */
    public final ResolutionDimension dimension;

    public WidgetContainer container;

    /**
     * Chooses how resolveConnection computes the size; only cases 0 to 3 do anything, and only
     * while offset equals 3.
     */
    public int dimensionMode;

    public boolean resolved;
    public final ConstraintAnchor endAnchor;
    /**
     * resolveConnection computes a size only while this equals 3.
     */
    public int offset;

    public int priority;
    public int wrapMode;

    public final ConstraintAnchor startAnchor;

    public WidgetGroup widgetGroup;

    public ConstraintWidget(WidgetContainer widgetContainer) {
        this.dimension = new ResolutionDimension(this);
        this.wrapMode = 0;
        this.resolved = false;
        this.startAnchor = new ConstraintAnchor(this);
        this.endAnchor = new ConstraintAnchor(this);
        this.priority = 1;
        this.container = widgetContainer;
    }

    /**
     * Links both ways so resolution can flow from target to dependent; the source's type is
     * overwritten with i.
     */
    public static void connect(ConstraintAnchor constraintAnchor, ConstraintAnchor constraintAnchor2, int i) {
        constraintAnchor.targets.add(constraintAnchor2);
        constraintAnchor.type = i;
        constraintAnchor2.dependents.add(constraintAnchor);
    }

    // Maps the side of the anchor's target to the matching anchor of the target's horizontal or vertical widget
    public static ConstraintAnchor resolveAnchor(Anchor anchor) {
        Anchor anchor2 = anchor.target;
        if (anchor2 == null) {
            return null;
        }
        int sideOf = StringUtils.sideOf(anchor2.type);
        WidgetContainer widgetContainer = anchor2.owner;
        if (sideOf == 1) {
            return widgetContainer.horizontalWidget.startAnchor;
        }
        if (sideOf == 2) {
            return widgetContainer.verticalWidget.startAnchor;
        }
        if (sideOf == 3) {
            return widgetContainer.horizontalWidget.endAnchor;
        }
        if (sideOf == 4) {
            return widgetContainer.verticalWidget.endAnchor;
        }
        if (sideOf != 5) {
            return null;
        }
        // Only side 5 reaches here, and it maps to the vertical widget's baseline.
        return widgetContainer.verticalWidget.baseline;
    }

    /**
     * Orientation 0 picks the horizontal widget and any other value picks the vertical; sides 1
     * and 2 give its start anchor, 3 and 4 give its end, and other sides give null.
     */
    public static ConstraintAnchor resolveTarget(Anchor anchor, int i) {
        Anchor anchor2 = anchor.target;
        if (anchor2 == null) {
            return null;
        }
        WidgetContainer widgetContainer = anchor2.owner;
        ConstraintWidget horizontalWidget;
        if (i == 0) {
            horizontalWidget = widgetContainer.horizontalWidget;
        } else {
            horizontalWidget = widgetContainer.verticalWidget;
        }
        int sideOf = StringUtils.sideOf(anchor2.type);
        ConstraintAnchor result;
        if (sideOf == 1 || sideOf == 2) {
            result = horizontalWidget.startAnchor;
        } else if (sideOf == 3 || sideOf == 4) {
            result = horizontalWidget.endAnchor;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The source also targets this widget's size, so it can be placed only once both the target
     * and the size resolve.
     */
    public final void connectAnchors(ConstraintAnchor source, ConstraintAnchor target, int magnitude, ResolutionDimension resolutionNode) {
        source.targets.add(target);
        source.targets.add(this.dimension);
        source.margin = magnitude;
        source.resolutionNode = resolutionNode;
        target.dependents.add(source);
        resolutionNode.dependents.add(source);
    }

    public abstract void applyConstraints();

    /**
     * A maximum of 0 or less means no upper bound; on conflict the maximum wins, so min 60, max 50
     * and value 10 give 50.
     */
    public final int clampToLimits(int value, int orientation) {
        int i;
        int clamped;
        if (orientation == 0) {
            i = this.container.maxWidth;
            clamped = Math.max(this.container.minWidth, value);
            if (i > 0) {
                clamped = Math.min(i, clamped);
            }
            if (clamped == value) {
                return value;
            }
        } else {
            i = this.container.maxHeight;
            clamped = Math.max(this.container.minHeight, value);
            if (i > 0) {
                clamped = Math.min(i, clamped);
            }
            if (clamped == value) {
                return value;
            }
        }
        return clamped;
    }

    /**
     * Reports 0 until the size is resolved.
     */
    public long getSolvedValue() {
        return this.dimension.resolved ? (long) this.dimension.value : 0L;
    }

    public abstract boolean isSatisfied();

    /**
     * Both anchors need targets on sides 1 to 5, or resolveAnchor returns null and the resolved
     * check throws. If either bound is unresolved, nothing changes and the call must be repeated.
     */
    public final void resolveConnection(Anchor from, Anchor targetAnchor, int nodeType) {
        ConstraintAnchor thisStart = resolveAnchor(from);
        ConstraintAnchor otherEnd = resolveAnchor(targetAnchor);
        if (thisStart.resolved && otherEnd.resolved) {
            // Margins move the bounds inward: targets 0 and 100 with margins 10 give 10 to 90, so
            // 80 is available.
            int thisStartFinite = from.getMargin() + thisStart.value;
            int otherFinite = otherEnd.value - targetAnchor.getMargin();
            int targetFinite = otherFinite - thisStartFinite;
            ResolutionDimension res = this.dimension;
            if (!res.resolved && this.offset == 3) {
                switch (this.dimensionMode) {
                    case 0:
                        res.resolve(clampToLimits(targetFinite, nodeType));
                        break;
                    case 1:
                        // A fixedValue of 120 with 80 available gives 80.
                        res.resolve(Math.min(clampToLimits(res.fixedValue, nodeType), targetFinite));
                        break;
                    case 2: {
                        // Size as a fraction of the ratio target's resolved size
                        WidgetContainer parentContainer = this.container;
                        WidgetContainer ratioTarget = parentContainer.ratioTarget;
                        if (ratioTarget != null) {
                            ResolutionDimension targetDimension = (nodeType == 0 ? ratioTarget.horizontalWidget : ratioTarget.verticalWidget).dimension;
                            if (targetDimension.resolved) {
                                float f = nodeType == 0 ? parentContainer.horizontalRatio : parentContainer.verticalRatio;
                                // A target of 200 at ratio 0.5 gives 100.5, truncated to 100.
                                res.resolve(clampToLimits((int) (targetDimension.value * f + 0.5f), nodeType));
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Size from the other orientation via the aspect ratio, unless both orientations depend on it
                        WidgetContainer parentContainer = this.container;
                        ConstraintWidget horizontalWidget = parentContainer.horizontalWidget;
                        ConstraintWidget verticalWidget;
                        if (horizontalWidget.offset != 3 || horizontalWidget.dimensionMode != 3
                                || (verticalWidget = parentContainer.verticalWidget).offset != 3
                                || verticalWidget.dimensionMode != 3) {
                            ResolutionDimension other = (nodeType == 0 ? parentContainer.verticalWidget : horizontalWidget).dimension;
                            if (other.resolved) {
                                float f = parentContainer.aspectRatio;
                                // Vertical divides the other size by the ratio and horizontal
                                // multiplies, so ratio 2 and width 300 give height 150, unclamped.
                                res.resolve(nodeType == 1 ? (int) (other.value / f + 0.5f) : (int) (f * other.value + 0.5f));
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // An unresolved size leaves both anchors unresolved.
            if (!res.resolved) {
                return;
            }
            int size = res.value;
            if (size == targetFinite) {
                this.startAnchor.resolve(thisStartFinite);
                this.endAnchor.resolve(otherFinite);
                return;
            }
            WidgetContainer parentContainer = this.container;
            float f = nodeType == 0 ? parentContainer.horizontalBias : parentContainer.verticalBias;
            // When both sides attach to the same anchor, margins and bias are dropped and the
            // widget centers on that anchor.
            if (thisStart == otherEnd) {
                thisStartFinite = thisStart.value;
                otherFinite = otherEnd.value;
                f = 0.5f;
            }
            // Spare space is split by bias: bounds 0 to 100, size 60 and bias 0.5 give start 20
            // and end 80. The int cast truncates, so the +0.5 rounds only non-negative values.
            this.startAnchor.resolve((int) ((otherFinite - thisStartFinite - size) * f + (thisStartFinite + 0.5f)));
            this.endAnchor.resolve(this.startAnchor.value + res.value);
        }
    }

    public abstract void resetSolver();

    public abstract void updateSolver();
}
