/*
 * Builds the onboarding pages. create stores a PageType's name in a new PageFragment's arguments,
 * and the fragment turns that name back into the enum when its view is made. It then fills the
 * image and the two text views from the enum's resource ids.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.restclient.R;

/**
 * Makes the onboarding pages: one picture, a title and a line of text for each PageType.
 */
public class PageFragmentFactory {

    /**
     * One shared instance; create keeps no state between calls.
     */
    public static final PageFragmentFactory factory = new PageFragmentFactory();

    public enum PageType {
        APIS(R.drawable.onboarding_apis, R.string.onboarding_apis_title, R.string.onboarding_apis_text),
        ENVIRONMENT(R.drawable.onboarding_environment, R.string.onboarding_environment_title, R.string.onboarding_environment_text),
        POSTMAN(R.drawable.onboarding_postman, R.string.onboarding_postman_title, R.string.onboarding_postman_text);

        final int image;
        final int title;
        final int text;

        PageType(int image, int title, int text) {
            this.image = image;
            this.title = title;
            this.text = text;
        }
    }

    public Fragment create(PageType type) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        // The type goes in the arguments bundle rather than a field, because a fragment the system
        // recreates keeps its arguments but not its fields.
        bundle.putString("page_type", type.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
            // requireArguments throws if no arguments were set, and valueOf throws for a name that
            // is not a constant, so a PageFragment not made by create cannot build its view.
            PageType type = PageType.valueOf(requireArguments().getString("page_type"));
            ((ImageView) rootView.findViewById(R.id.imageView)).setImageResource(type.image);
            ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(type.title);
            ((TextView) rootView.findViewById(R.id.textViewDescription)).setText(type.text);
            return rootView;
        }
    }
}
