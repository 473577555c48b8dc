/*
 * Groups a list of Lesson objects under a module title, which getName also returns. Unlike Lesson
 * it is not Serializable.
 */
package com.obdera.construcation.education.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 模块
 */
public class Module {
    /**
     * Starts as an empty list rather than null.
     */
    private List<Lesson> lessons = new ArrayList<Lesson>();
    private String moduleTitle;

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }

    /** SelectCityActivity 的叫法：地区组名即 moduleTitle. */
    public String getName() {
        return moduleTitle;
    }
}
