/*
 * Holds a recipe's type, shaped pattern and keys, shapeless ingredients and count; it counts as
 * present only when the type is not blank.
 */
package com.valreria.customitems;

import java.util.List;
import java.util.Map;

public record RecipeDefinition(String type, List<String> pattern, Map<String, String> keys, List<String> ingredients, int count) {
    public boolean isPresent() {
        return this.type != null && !this.type.isBlank();
    }
}
