/*
 * A Module whose lessons are RegionalAreas. from copies a module's title and converts each lesson,
 * giving every region that title as its area name.
 */
package com.obdera.construcation.education.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's region group: a {@link Module} (area name) whose lessons are
 * {@link RegionalArea}s.
 */
public class AreaGroup extends Module {

	public List getRegionalAreas() {
		return getLessons();
	}

	public static AreaGroup from(Module module) {
		AreaGroup group = new AreaGroup();
		group.setModuleTitle(module.getModuleTitle());
		List<Lesson> areas = new ArrayList<Lesson>();
		for (Lesson lesson : module.getLessons()) {
			areas.add(RegionalArea.from(lesson, module.getModuleTitle()));
		}
		group.setLessons(areas);
		return group;
	}
}
