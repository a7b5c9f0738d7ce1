/*
 * Builds a new FloatingView on every call and serves as the initializer for a lazy value.
 */
package app.floating

object FloatingViewFactory : () -> FloatingView {
        override fun invoke(): FloatingView {
            return app.floating.FloatingView()
        }

    }
