// Stand-in for Minecraft's MutableComponent: a literal text, its style and its siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            // The game applies each non-color format by its kind, such as italic, underline or
            // reset; here every non-color format sets bold.
            style = format.isColor() ? style.withColor(format) : style.withBold(true);
        }
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> operator) {
        style = operator.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && text.equals(component.text)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, style, siblings);
    }
}
