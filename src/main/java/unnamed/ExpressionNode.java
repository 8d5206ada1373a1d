/*
 * Expression node contract: accepts a visitor with extra data, and exposes a refined form and an
 * optional original node.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExpressionNode extends AnnotatedNode, NamedNode {
    <R, D> R accept(NodeVisitor<R, D> visitor, D data);

    @NotNull
    ExpressionNode refine();

    @Nullable
    ExpressionNode getOriginal();
}
