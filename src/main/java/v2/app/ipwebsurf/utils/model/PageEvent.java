/*
 * The answer to a task request. The surf screens read its data for the page to show, how long to
 * show it, and which id to report.
 */
package v2.app.ipwebsurf.utils.model;

public class PageEvent {
    private String surf;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String url;
        /**
         * In seconds; the surf screen multiplies it by 1000.
         */
        private int timer;
        private int state;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getTimer() {
            return timer;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
