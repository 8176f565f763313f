/*
 * Keeps two in-memory lists of TaskItem, one for pending tasks and one for finished ones. Every
 * accessor takes a finished flag that picks the list it works on. A single shared instance lives
 * in InstanceHolder and is created when that holder class is first used. TaskItem also builds
 * searchable text from a game name and its aliases by turning each character into pinyin. A search
 * can then match the name, the joined pinyin or the pinyin initials.
 */
package app.user;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskQueue {
    public List<TaskItem> tasks = new ArrayList<>();
    public List<TaskItem> finishedTasks = new ArrayList<>();

    public TaskQueue() {
    }

    public static class InstanceHolder {
        public static TaskQueue instance = new TaskQueue();
    }

    /**
     * Get TaskItem by id from tasks or finishedTasks
     */
    public TaskItem findTaskById(int id, boolean finished) {
        List<TaskItem> list = tasks;
        if (finished) {
            list = finishedTasks;
        }

        // Linear scan that returns the first item with a matching id. A later item with the same
        // id is never reached, and no match gives null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                return list.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the list field itself, so callers that add or remove items change the queue
     * directly.
     */
    public List<TaskItem> getTaskList(boolean finished) {
        if (finished) {
            return finishedTasks;
        }

        return tasks;
    }

    public TaskItem getTask(int pos, boolean finished) {
        List<TaskItem> list;
        if (finished) {
            list = finishedTasks;
        } else {
            list = tasks;
        }

        // Out-of-range positions, negative ones included, give null instead of an exception.
        if (pos >= 0 && pos < list.size()) {
            return list.get(pos);
        }

        return null;
    }

    public void clearTasks(boolean finished) {
        List<TaskItem> list;
        if (finished) {
            list = finishedTasks;
        } else {
            list = tasks;
        }

        list.clear();
    }

    public boolean isListEmpty(boolean finished) {
        if (finished) {
            return finishedTasks.isEmpty();
        }

        return tasks.isEmpty();
    }

    public static class TaskItem {

        public int id;
        public String packageName;
        public String iconUrl;
        public String resourceUrl;
        public long totalSize = 0;
        public long currentSize = 0;

        public String remark;
        public List<TaskPart> parts;
        public String version;
        public String activityName;

        public String gameName;
        public String fullText;

        public int state = 0;

        public boolean adapted = true;

        /**
         * Build key of TaskItem#fullText for search
         */
        public static String buildSearchKey(String text) {
            String res = "";
            String content = "";
            List<String> contList = null;
            if (!TextUtils.isEmpty(text)) {
                if (text != null && !text.isEmpty()) {
                    contList = new ArrayList<String>();
                    try {
                        StringBuffer sb = new StringBuffer();

                        if (text.length() != 0) {
                            for (int i = 0; i < text.length(); i++) {
                                sb.append(Pinyin.toPinyin(text.charAt(i)));
                                if (i != text.length() - 1) {
                                    sb.append("|");
                                }
                            }
                            content = sb.toString();
                        }

                        // If the conversion throws, contList stays the empty list made above and
                        // the method returns a single space.
                        contList = Arrays.asList(content.split("\\|"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String pinyin = "";
                String key = "";
                for (int i = 0; i < contList.size(); i++) {
                    String item = contList.get(i);
                    if (item != null && item.length() > 0) {
                        String upperItem = item.toUpperCase();
                        // Pieces that contain a parenthesis are left out of both the full key and
                        // the initials.
                        if (upperItem.contains("(") || upperItem.contains(")")) {
                            continue;
                        }
                        pinyin += upperItem.substring(0, 1);

                        key += upperItem;
                    }
                }
                // The result is the joined pieces, a space, then their first letters. For example,
                // "WANG" and "ZHE" give "WANGZHE WZ", and Latin "ab" gives "AB AB".
                res = key + " " + pinyin;
            }
            return res;
        }

        /**
         * Build TaskItem#gameName, TaskItem#fullText
         * C.f. buildSearchKey
         */
        public void buildSearchText(String name, String aliasNames) {
            this.gameName = name;

            this.fullText = this.gameName;
            this.fullText += " ";
            this.fullText += buildSearchKey(this.gameName);

            // aliasNames must not be null. An empty string splits into one empty word, which
            // appends only spaces. For example, name "ab" with aliases "c" gives "ab AB AB c C C".
            String[] words = aliasNames.split(",");
            for (int i = 0; i < words.length; i++) {
                this.fullText += " ";
                this.fullText += words[i];
                this.fullText += " ";
                this.fullText += buildSearchKey(words[i]);
            }
        }

    }

    public static class TaskPart {
        public int areaId = 0;
        public String label = "";
        public int recommended = 0;
    }

}
