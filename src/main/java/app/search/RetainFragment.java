package app.search;

import android.os.Bundle;

/**
 * Has no fields; all it does is the c(true) call below.
 */
public class RetainFragment extends b.q.f {

    public RetainFragment() {
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        c(true);
    }
}
