// Stand-in for ActionBar-PullToRefresh (not served by the registry): only the members this app
// calls.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {
    private ActionBarPullToRefresh() {
    }

    /**
     * Ignores the activity; the real library uses it to show its refresh header over the action
     * bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        private SetupWizard() {
        }

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(listener, allChildrenArePullable);
        }
    }
}
