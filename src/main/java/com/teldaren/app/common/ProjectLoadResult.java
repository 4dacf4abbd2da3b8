/*
 * Carries the loaded ProjectItem list from ProjectLoadTask's background step to onPostExecute.
 */
package com.teldaren.app.common;

import java.util.List;

final class ProjectLoadResult {
	List projects;
}
