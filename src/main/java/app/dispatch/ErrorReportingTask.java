/*
 * Passes any throwable given to handleError to Action.handleException with the inherited context,
 * then returns true to report it handled.
 */
package app.dispatch;

import coroutinecontext.ExecutionContext;

public class ErrorReportingTask extends ErrorHandler {

    @Override
    public final boolean handleError(Throwable th) {
        Action.handleException(context, th);
        return true;
    }

    public ErrorReportingTask(ExecutionContext handler, boolean z) {
        super(handler, z);
    }
}
