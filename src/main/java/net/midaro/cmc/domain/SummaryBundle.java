/*
 * Holds up to four project summaries in fixed slots, along with a title and info. It tracks
 * unsaved changes: setting a project, title or info marks the bundle changed, while the file path
 * and the markups flag do not.
 */
package net.midaro.cmc.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SummaryBundle implements Serializable {

    private static final long serialVersionUID = 4138171191403373893L;
    public static final int MAX_PROJECTS = 4;

    private List<ProjectSummary> projects = new ArrayList<ProjectSummary>();
    private String title;
    private String info;
    private String filePath;
    private boolean hasChanged;
    private boolean markups;

    /**
     * Slots are pre-filled with null, so the list always has MAX_PROJECTS entries and set can
     * address any of them.
     */
    public SummaryBundle() {
        for (int i = 0; i < MAX_PROJECTS; i++) {
            projects.add(null);
        }
    }

    public int getFreeIndex() {
        for (int i = 0; i < MAX_PROJECTS; i++) {
            if (projects.get(i) == null) {
                return i;
            }
        }
        // Returns the lowest empty slot first.
        return -1; // no free slot
    }

    public void setProject(int index, ProjectSummary project) {
        // An index outside 0 to 3 throws IndexOutOfBoundsException; passing null empties a slot
        // and still marks a change.
        projects.set(index, project);
        hasChanged = true;
    }

    public List<ProjectSummary> getProjects() {
        return projects;
    }

    public void setTitle(String title) {
        this.title = title;
        hasChanged = true;
    }

    public String getTitle() {
        return title;
    }

    public void setInfo(String info) {
        this.info = info;
        hasChanged = true;
    }

    public String getInfo() {
        return info;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setHasChanged(boolean hasChanged) {
        // Clearing the flag is only possible through this method.
        this.hasChanged = hasChanged;
    }

    public boolean isHasChanged() {
        return hasChanged;
    }

    public boolean hasMarkups() {
        return markups;
    }

    public void setMarkups(boolean markups) {
        this.markups = markups;
    }

}
