// Stand-in for the host class software.bernie.geckolib.animation.RawAnimation, not the real one.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

// A list of stages (animation name + loop type) to play one after another.
public final class RawAnimation {
    /**
     * Stage here holds only the animation name and loop type; GeckoLib's Stage also carries a
     * count of extra ticks to wait.
     */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
