/*
 * A RecyclerView adapter that shows one onboarding page per OnboardingItem, binding its title,
 * description and image into a view holder that looks its views up once.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.candadoble.LayoutIds;
import com.caldarex.candadoble.ViewIds;
import com.caldarex.candadoble.objects.OnboardingItem;

import java.util.List;

public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder> {

    /**
     * Held by reference, so later changes to this list reach the screen only after a notify call
     * on the adapter.
     */
    private final List<OnboardingItem> items;

    public OnboardingAdapter(List<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OnboardingViewHolder holder, int position) {

        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public OnboardingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the layout params are resolved, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new OnboardingViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.itemOnboarding, parent, false
        ));
    }

    class OnboardingViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        ImageView imageView;

        OnboardingViewHolder(@NonNull View itemView) {
            super(itemView);

            // The views are found once per holder, so each bind only sets values.
            titleView = itemView.findViewById(ViewIds.onboardingTitle);
            descriptionView = itemView.findViewById(ViewIds.onboardingDescription);
            imageView = itemView.findViewById(ViewIds.onboardingImage);
        }

        void bind(OnboardingItem item) {
            titleView.setText(item.title);
            descriptionView.setText(item.description);
            // item.image is used as a drawable resource id.
            imageView.setImageResource(item.image);
        }
    }
}
