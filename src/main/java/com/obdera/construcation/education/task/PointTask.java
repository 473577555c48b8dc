/*
 * Runs off the main thread. It finds the region's stored API address, fetches and parses the
 * questions, then inserts each one not yet stored for this region, project, user and courseware,
 * tagged with the point id. It returns nothing, so callers never learn of a failure.
 */
package com.obdera.construcation.education.task;

import android.os.AsyncTask;

import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.db.CourseDao;
import com.obdera.construcation.education.db.DatabaseHelper;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.parser.QuestionParser;
import com.obdera.construcation.education.util.RequestHelper;

import java.util.List;
import java.util.Map;

/**
 * A knowledge point reached by the player ("point hit"): asks the region's question API (data type
 * 7 of the dataAPI table) for the point's questions with the given parameters and stores those not
 * stored yet (QUESTIONS).
 */
public class PointTask extends AsyncTask<Map, Void, Void> {

	private final String pointId, regionId, projectId, uid, cwareId;

	public PointTask(String pointId, String regionId, String projectId, String uid, String cwareId) {
		this.pointId = pointId;
		this.regionId = regionId;
		this.projectId = projectId;
		this.uid = uid;
		this.cwareId = cwareId;
	}

	@Override
	protected Void doInBackground(Map... params) {
		RequestConfig config = new RequestConfig();
		config.url = CourseDao.getDataUrl(DatabaseHelper.getDatabase(), regionId, projectId, "7");
		// Only the first map given to execute is used; executing with none makes params[0] throw.
		config.params = params[0];
		// With no stored address, nothing is requested.
		if ("".equals(config.url)) {
			return null;
		}
		Map result = (Map) RequestHelper.doGet(config, new QuestionParser());
		// A null result, a code other than "0" or a missing question list all end the task with
		// nothing stored.
		if (result == null || !"0".equals(result.get("code")) || result.get("Questions") == null) {
			return null;
		}
		for (Object o : (List) result.get("Questions")) {
			WareInfo question = (WareInfo) o;
			// The check means a repeated hit of the same point inserts nothing new.
			if (!EducationDao.hasQuestion(question.getQuestionId(), regionId, projectId, uid, cwareId)) {
				EducationDao.insertQuestion(question, pointId, regionId, projectId, uid, cwareId);
			}
		}
		return null;
	}
}
