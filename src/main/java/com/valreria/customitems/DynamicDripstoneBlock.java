/*
 * Gives a configured slot dripstone-like placement. It picks a facing that has support, derives a
 * thickness from neighbouring blocks of this same block instance, and recomputes that thickness
 * when a neighbour along field_11036 or field_11033 changes. Support is either a block passing
 * method_26206 for the facing or another of this block with the same facing, so columns can grow
 * from each other. When support is lost, a tick is scheduled and method_9588 breaks the block. The
 * name comes from the shared RuntimeProperties that applyDefinition updates.
 */
package com.valreria.customitems;

import net.minecraft.class_10225;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3612;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5250;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/// Vanilla-shaped dripstone for a configured slot. The block's vertical facing
/// is saved in block state.
public class DynamicDripstoneBlock extends class_5689 {
    private final DynamicCustomBlock.RuntimeProperties runtimeProperties;

    public DynamicDripstoneBlock(class_4970.class_2251 settings, DynamicCustomBlock.RuntimeProperties runtimeProperties) {
        super(settings);
        this.runtimeProperties = runtimeProperties;
    }

    void applyDefinition(CustomItemDefinition definition) {
        runtimeProperties.apply(definition);
    }

    @Override public class_5250 method_9518() {
        String display = runtimeProperties.displayName();
        return display == null ? super.method_9518() : class_2561.method_43470(display);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return canPlaceFacing(level, pos, state.method_11654(field_28050), this);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        // The reverse of method_32760's direction is tried first, then its opposite; if neither
        // has support, null is returned and no state is produced.
        class_2350 facing = directionToPlaceAt(level, pos, context.method_32760().method_10153());
        if (facing == null) return null;
        // The merge preference is the negation of method_8046, so field_28064 is favoured unless
        // that flag is set.
        class_5691 thickness = thicknessAt(level, pos, facing, !context.method_8046());
        return method_9564()
                .method_11657(field_28050, facing)
                .method_11657(field_28051, thickness)
                .method_11657(field_28052, level.method_8316(pos).method_15772() == class_3612.field_15910);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_4538 level, class_10225 ticks, class_2338 pos,
                                     class_2350 fromDirection, class_2338 fromPos, class_2680 fromState, class_5819 random) {
        // While that flag is set, every neighbour update schedules a field_15910 tick at that
        // fluid's own rate.
        if (state.method_11654(field_28052)) {
            ticks.method_64312(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level));
        }
        class_2350 facing = state.method_11654(field_28050);
        // Only updates from field_11036 or field_11033 can affect thickness; updates from any
        // other side keep the state as it is.
        if (fromDirection != class_2350.field_11036 && fromDirection != class_2350.field_11033) return state;
        // Lost support is not handled here directly: a one-tick delay is scheduled, and
        // method_9588 breaks the block if it is still unsupported then.
        if (fromDirection == facing.method_10153() && !method_9558(state, level, pos)) {
            ticks.method_64310(pos, this, 1);
            return state;
        }
        // Passes whether the current thickness is tip_merge, so that choice carries into the
        // recomputed thickness.
        boolean oppositeAttached = state.method_11654(field_28051) == class_5691.field_28064;
        return state.method_11657(field_28051, thicknessAt(level, pos, facing, oppositeAttached));
    }

    @Override protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        if (!method_9558(state, level, pos)) {
            level.method_22352(pos, true);
        }
    }
    /**
     * Overridden with an empty body, so the superclass behaviour for this method does not run for
     * this block.
     */
    @Override protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {}

    private @Nullable class_2350 directionToPlaceAt(class_4538 level, class_2338 pos, class_2350 preferred) {
        if (canPlaceFacing(level, pos, preferred, this)) return preferred;
        // The opposite facing is the fallback when only that side has support.
        if (canPlaceFacing(level, pos, preferred.method_10153(), this)) return preferred.method_10153();
        return null;
    }

    /**
     * Reads the blocks ahead along facing and behind. Opposite-facing dripstone ahead gives
     * tip_merge or tip. No dripstone ahead gives tip. Otherwise the result
     * depends on the ahead thickness and the block behind.
     */
    private class_5691 thicknessAt(class_4538 level, class_2338 pos, class_2350 facing, boolean preferMerge) {
        class_2350 opposite = facing.method_10153();
        class_2680 ahead = level.method_8320(pos.method_10093(facing));
        if (isSameDripstoneFacing(ahead, opposite, this)) {
            // field_28064 is chosen if the caller prefers it or the facing block already has it,
            // so a block meeting one that already has field_28064 takes it too.
            return preferMerge || ahead.method_11654(field_28051) == class_5691.field_28064
                    ? class_5691.field_28064 : class_5691.field_28065;
        }
        if (!isSameDripstoneFacing(ahead, facing, this)) return class_5691.field_28065;
        class_5691 aheadThickness = ahead.method_11654(field_28051);
        if (aheadThickness == class_5691.field_28065 || aheadThickness == class_5691.field_28064) {
            return class_5691.field_28066;
        }
        // Example for a same-facing column: the end block with nothing ahead gets field_28065; the
        // next sees field_28065 ahead and gets field_28066; the one after that sees field_28066
        // ahead, so it gets field_28067 if the block behind is also same-facing, otherwise
        // field_28068.
        class_2680 behind = level.method_8320(pos.method_10093(opposite));
        return isSameDripstoneFacing(behind, facing, this) ? class_5691.field_28067 : class_5691.field_28068;
    }

    private static boolean canPlaceFacing(class_4538 level, class_2338 pos, class_2350 facing, class_2248 self) {
        class_2338 supportPos = pos.method_10093(facing.method_10153());
        class_2680 support = level.method_8320(supportPos);
        // The support sits one block opposite the facing; either a method_26206 face toward the
        // facing or a same-facing block of this instance counts.
        return support.method_26206(level, supportPos, facing) || isSameDripstoneFacing(support, facing, self);
    }

    private static boolean isSameDripstoneFacing(class_2680 state, class_2350 facing, class_2248 self) {
        // Identity comparison means only this exact block instance counts; another instance of
        // this class does not join the column.
        return state.method_26204() == self && state.method_11654(field_28050) == facing;
    }
}
