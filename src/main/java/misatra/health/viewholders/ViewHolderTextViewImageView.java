/*
 * Adds the danger image to the base row's name, month image and root, which the superclass
 * constructor finds first.
 */
package misatra.health.viewholders;

import android.view.View;
import android.widget.ImageView;

import misatra.health.R;

public class ViewHolderTextViewImageView extends ViewHolderTextView {
    public ImageView imageView;

    public ViewHolderTextViewImageView(View view) {
        super(view);
        imageView = view.findViewById(R.id.danger);
    }
}
