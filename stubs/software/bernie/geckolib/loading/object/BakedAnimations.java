// Stand-in for GeckoLib's BakedAnimations: the animations of one .animation.json file, by name.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonObject;

import java.util.Map;

public record BakedAnimations(Map<String, JsonObject> animations) {
}
