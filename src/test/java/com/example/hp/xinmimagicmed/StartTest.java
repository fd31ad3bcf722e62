package com.example.hp.xinmimagicmed;

import android.content.Intent;

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.start_page;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The start: start_page, after its delay, opens the guide on a first run and the login once the guide was seen. */
public class StartTest extends AppTestBase {

    private start_page launch() {
        return open(start_page.class, new Intent(Intent.ACTION_MAIN).setClass(app, start_page.class));
    }

    @Test
    public void firstRunShowsGuideThenLogin() {
        start_page start = launch();
        advance(1000);
        guide_page guide = next(guide_page.class);
        assertTrue(start.isFinishing());

        click(guide, R.id.image_start);
        next(login_page.class);

        launch();
        advance(1000);
        next(login_page.class);
    }
}
