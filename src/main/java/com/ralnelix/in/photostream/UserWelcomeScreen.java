/*
 * A welcome screen that only supplies the main layout to BaseActivity. It loads no data, adds no
 * listeners, and returns null from mapControls.
 */
package com.ralnelix.in.photostream;

import java.util.List;

public class UserWelcomeScreen extends BaseActivity {

    @Override
    protected void addListeners() {

    }

    @Override
    protected void getData() throws WSFailedResponseException {

    }

    @Override
    protected int getViewResourceId() {
        return R.layout.main;
    }

    @Override
    protected List<ControlMapping> mapControls() {
	return null;
    }

	@Override
	protected void setup() {
		
		
	}
    
}
