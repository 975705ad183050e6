/*
 * Supplies composable content for image and flow-row scopes. Branch 0 reads a Coil subcompose
 * image scope: on an error state it shows the given fallback content, and otherwise it draws the
 * loaded image with default arguments. Every other classId treats the receiver as a flow-row scope
 * and just invokes the content. Both branches follow Compose's skip protocol on the flags word.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.FlowRowScopeInstance
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import coil.compose.AsyncImagePainter
import coil.compose.RealSubcomposeAsyncImageScope
import coil.compose.SubcomposeAsyncImageContent

class ImageContentLambda(
    private val content: ComposableLambdaImpl,
    private val classId: Int,
) : Function3<Any?, GapComposer, Int, Unit> {
    override operator fun invoke(p0: Any?, p1: GapComposer, p2: Int) {
        var intValue: Int
        when (classId) {
            0 -> {
                val realSubcomposeAsyncImageScope = p0 as RealSubcomposeAsyncImageScope
                intValue = p2
                // When bits 1 and 2 are both clear, the scope's change state is unknown, so it is
                // checked and 4 (changed) or 2 (same) is ORed in. For example, p2 = 16 with an
                // unchanged scope gives intValue = 18.
                if ((p2 and 6) == 0) {
                    intValue = (if (p1.changed(realSubcomposeAsyncImageScope)) 4 else 2) or p2
                }
                // The body can be skipped only when intValue and 19 equals 18. The example value
                // 18 gives 18, so it can skip, while 4 or 2 always runs.
                if ((intValue and 1).let { a ->
                        (intValue and 19).let { b ->
                            p1.shouldExecute(a, b != 18)
                        }
                    }) {
                    // Only the Error state shows the fallback. Loading, success and empty states
                    // all go to the image content.
                    if (realSubcomposeAsyncImageScope.painter.state is AsyncImagePainter.State.Error) {
                        // Distinct group keys keep the two branches apart, so switching between
                        // error and image replaces the group instead of reusing its slots.
                        p1.startReplaceGroup(1116842533)
                        content.invoke(p1, 6)
                        p1.end(false)
                    } else {
                        p1.startReplaceGroup(1116844087)
                        realSubcomposeAsyncImageScope.SubcomposeAsyncImageContent(
                            null,
                            null,
                            null,
                            null,
                            null,
                            0.0f,
                            false,
                            p1,
                            (intValue and 0xe)
                        )
                        p1.end(false)
                    }
                } else {
                    p1.skipToGroupEnd()
                }
            }
            else -> {
                // The cast only checks the receiver type; the scope itself is never used.
                p0 as FlowRowScopeInstance
                intValue = p2
                // Here a skip is possible only when intValue and 17 equals 16, for example p2 =
                // 16.
                if ((intValue and 1).let { a ->
                        (intValue and 0x11).let { b ->
                            p1.shouldExecute(a, b != 16)
                        }
                    }) {
                    content.invoke(p1, 6)
                } else {
                    p1.skipToGroupEnd()
                }
            }
        }
    }
}
