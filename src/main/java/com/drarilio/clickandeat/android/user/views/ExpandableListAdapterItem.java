/*
 * Drives the screen that customises one menu item, turning ItemGroupList entries into expandable
 * groups chosen by each entry's type. Ingredient categories get a plus/minus row for each
 * ingredient; the other types get the quantity, description, variant and selected-ingredients
 * groups. Every change is written straight into the shared MenuItem. Ingredient changes also walk
 * the list's visible rows to reset the buttons, and they post to updateSelectedhandler so the
 * selected-ingredients text is refreshed. Submitting first asks the item for a missing required
 * category, then adds the item to the basket in RamRepository or updates it there.
 */
package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilio.clickandeat.android.user.R;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;
import com.drarilio.clickandeat.android.user.shop.MenuCategoryIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuIngredient;
import com.drarilio.clickandeat.android.user.shop.MenuItem;
import com.drarilio.clickandeat.android.user.shop.MenuItemVariant;

import java.util.ArrayList;

/**
 * Adapter for customising one menu item. Groups come from ItemGroupList: INGREDIENT for
 * ingredient categories, and QUANTITY, DESCRIPTION, VARIANT and SELECTED_INGREDIENTS rows.
 * updateViewHandler gets 10 after any change to the item and 20 to leave the screen.
 */
public class ExpandableListAdapterItem extends BaseExpandableListAdapter {

    /**
     * One entry per group; its type chooses the binder and its layout ids choose what is inflated.
     */
    private ArrayList<ItemGroupList> mGroupData;
    /**
     * The item being edited; ingredient quantities, the variant and the item quantity are written
     * into it directly.
     */
    private MenuItem                 item;

    private LayoutInflater           mInflater;

    private Context                  context;

    private Handler                  updateViewHandler;

    /**
     * When true, the submit button is labelled as an update and replaces the basket entry at
     * ITEM_POSITION instead of adding a new one.
     */
    private boolean                  UPDATE;
    private String                   ITEM_POSITION;

    public ExpandableListAdapterItem(Context context, ArrayList<ItemGroupList> groupData, Handler updateViewHandler,
	    MenuItem item, boolean update, String itemPosition) {

	mGroupData = groupData;
	this.item = item;
	this.context = context;

	UPDATE = update;
	ITEM_POSITION = itemPosition;

	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	this.updateViewHandler = updateViewHandler;
    }

    public Object getChild(int groupPosition, int childPosition) {
	return mGroupData.get(groupPosition).getMenuCategoryIngredient().getIngredients().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent) {

	ItemGroupList group = mGroupData.get(groupPosition);

	View v = null;

	// A group whose child layout id is 0 yields a null child view; getChildrenCount is what limits
	// children to ingredient groups.
	if (group.getchildView() != 0) {
	    v = mInflater.inflate(group.getchildView(), parent, false);
	    bindView(
		    v,
		    group.getMenuCategoryIngredient().getIngredients()
			    .get(childPosition), group.getMenuCategoryIngredient());
	}

	return v;
    }

    private void bindView(final View view, final MenuIngredient data, final MenuCategoryIngredient category) {
	if (view != null) {
	    TextView name = (TextView) view.findViewById(R.id.ingredient_name);
	    name.setText(data.getName());

	    TextView price = (TextView) view.findViewById(R.id.price);
	    price.setText(data.getStringPrice());
	    // A zero price hides the label but keeps its space in the row.
	    if (data.getPrice() == 0) {
		price.setVisibility(View.INVISIBLE);
	    }
	    TextView quantity = (TextView) view.findViewById(R.id.ingredient_quantity);
	    quantity.setText(" x " + data.getQuantity());

	    // Each row carries its category id as text, so updateIngredientButtonsAfter can find the
	    // category from the row view alone.
	    TextView category_id = (TextView) view.findViewById(R.id.category_id);
	    category_id.setText(category.getId());

	    ImageButton plus = (ImageButton) view.findViewById(R.id.plus);
	    plus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    addOne(view, data, category);
		}
	    });
	    // Plus is enabled only while the category still accepts more selections and this
	    // ingredient is below its own max.
	    plus.setEnabled(category.canSelectMoreIngredients() && (data.getMax() > data.getQuantity()));

	    ImageButton minus = (ImageButton) view.findViewById(R.id.minus);
	    minus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    subtructOne(view, data, category);
		}
	    });
	    // Minus is enabled for any non-zero quantity.
	    minus.setEnabled(data.getQuantity() != 0);
	}
    }

    private void addOne(View view, MenuIngredient data, MenuCategoryIngredient category) {
	TextView quantityView = (TextView) view.findViewById(R.id.ingredient_quantity);
	int quantity = data.getQuantity();
	// The limits are checked again at click time, so a click on a button left enabled changes
	// nothing; e.g. with max 2 and quantity 2 the quantity stays 2.
	if (category.canSelectMoreIngredients() && quantity < data.getMax()) {
	    quantity++;
	    quantityView.setText(" x " + String.valueOf(quantity));
	    data.setQuantity(quantity);
	    updateViewHandler.sendEmptyMessage(10);
	    // The row's parent is taken as the list that holds all visible group and child rows.
	    updateIngredientButtons((ViewGroup) view.getParent(), category);
	}
    }

    private void subtructOne(View view, MenuIngredient data, MenuCategoryIngredient category) {
	TextView quantityView = (TextView) view.findViewById(R.id.ingredient_quantity);
	int quantity = data.getQuantity();
	// Stops at 0, so the quantity never goes negative.
	if (quantity > 0) {
	    quantity--;
	    quantityView.setText(" x " + String.valueOf(quantity));
	    data.setQuantity(quantity);
	    updateViewHandler.sendEmptyMessage(10);
	    updateIngredientButtons((ViewGroup) view.getParent(), category);
	}
    }

    /**
     * Scans the visible rows. A row that has category_name is an ingredient-group header, and if
     * its text equals this category's name, the rows after it are refreshed.
     */
    private void updateIngredientButtons(ViewGroup view, MenuCategoryIngredient category) {
	for (int i = 0; i < view.getChildCount(); i++) {
	    TextView category_view = (TextView) view.getChildAt(i).findViewById(R.id.category_name);
	    if (category_view != null) {
		if (category_view.getText().toString().equals(category.getName())) {
		    updateIngredientButtonsAfter(i, view, category);
		}
	    } else {
		// Any other row starts a refresh from itself, since i - 1 makes the loop begin at i. E.g.
		// rows [matching header, A, B] refresh A and B from the header, then A and B again from A,
		// then B alone.
		updateIngredientButtonsAfter(i - 1, view, category);
	    }
	}
    }

    // Refreshes the plus/minus buttons of the ingredient rows following row i
    private void updateIngredientButtonsAfter(int i, ViewGroup view, MenuCategoryIngredient category) {
	// Posts to updateSelectedhandler first, so the selected-ingredients text is rewritten after
	// the current click handling returns.
	updateSelectedhandler.sendEmptyMessage(1);
	for (int k = i + 1; k < view.getChildCount(); k++) {
	    View ingr_row = view.getChildAt(k);
	    TextView quantity_view = (TextView) ingr_row.findViewById(R.id.ingredient_quantity);
	    TextView name_view = (TextView) ingr_row.findViewById(R.id.ingredient_name);
	    TextView category_id = (TextView) ingr_row.findViewById(R.id.category_id);
	    // The refresh ends at the first row without an ingredient quantity, such as the next group
	    // header.
	    if (quantity_view != null) {
		// Each row finds its own category from the id text set in bindView, and its ingredient by
		// the displayed name, so the buttons follow the model for that row.
		MenuCategoryIngredient _cat = item.getCategoryById(category_id.getText().toString());
		ImageButton plus = (ImageButton) ingr_row.findViewById(R.id.plus);
		plus.setEnabled(_cat.canSelectMoreIngredients()
			&& _cat.canAddMoreIngredientsOff(name_view.getText().toString()));

		ImageButton minus = (ImageButton) ingr_row.findViewById(R.id.minus);
		minus.setEnabled(_cat.canSubtractIngredientsOff(name_view.getText().toString()));
	    } else {
		break;
	    }

	}
    }

    private void bindView(View view, ItemGroupList data, boolean isExpanded) {
	// Types not listed here keep the inflated layout unbound.
	switch (data.getType()) {
	case ItemGroupList.INGREDIENT:
	    bindViewIngredientGroup(view, data.getMenuCategoryIngredient(), isExpanded);
	    break;
	case ItemGroupList.QUANTITY:
	    bindViewQuantityGroup(view);
	    break;
	case ItemGroupList.DESCRIPTION:
	    bindViewDescriptionGroup(view);
	    break;
	case ItemGroupList.VARIANT:
	    bindViewVariantGroup(view);
	    break;
	case ItemGroupList.SELECTED_INGREDIENTS:
	    bindViewSelectedIngredientsGroup(view);
	    break;

	default:
	    break;
	}

    }

    private void bindViewIngredientGroup(View view, MenuCategoryIngredient data, boolean isExpanded) {
	TextView dp = (TextView) view.findViewById(R.id.category_name);
	dp.setText(data.getName());
	ImageView iv = (ImageView) view.findViewById(R.id.img);
	iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
		isExpanded ? R.drawable.icon_minus_yellow : R.drawable.icon_plus_yellow));

	TextView description = (TextView) view.findViewById(R.id.description);
	description.setText(data.getDescription());
	// "".equals tolerates a null description, which then stays visible.
	if ("".equals(data.getDescription())) {
	    description.setVisibility(View.GONE);
	}
    }

    private void bindViewDescriptionGroup(View view) {
	TextView description = (TextView) view.findViewById(R.id.item_description);
	description.setText(item.getDescription());

    }

    /**
     * Text view of the most recently bound selected-ingredients group; null until that group is
     * first bound.
     */
    private TextView selected_ingredients;

    private void bindViewSelectedIngredientsGroup(View view) {
	selected_ingredients = (TextView) view.findViewById(R.id.selected_ingredients);

	selected_ingredients.setText(item.getSelectedItems());

    }

    /**
     * Created along with the adapter, so its messages are handled on the looper of the
     * constructing thread.
     */
    private Handler updateSelectedhandler = new Handler() {
					      @Override
					      public void handleMessage(Message msg) {
						  super.handleMessage(msg);
						  updateSelectedIngredients();
					      }
					  };

    private void updateSelectedIngredients() {
	if (selected_ingredients != null) {
	    selected_ingredients.setText(item.getSelectedItems());
	}
    }

    private void bindViewVariantGroup(final View view) {

	final Spinner spinner = (Spinner) view.findViewById(R.id.variants);
	final ArrayList<String> variants_names = new ArrayList<String>();
	// Names keep the item's variant order, so a spinner position indexes straight into
	// variants_names.
	for (MenuItemVariant variant : item.getVariants()) {
	    variants_names.add(variant.getName());
	}

	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
		variants_names);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	// The listener is attached before setAdapter; any selection the spinner reports is written
	// into the item and sent as 10.
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		item.setSelectedVariant(variants_names.get(position));
		updateViewHandler.sendEmptyMessage(10);
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
	spinner.setAdapter(adapter);
	// Shows the item's current variant; if no name matches, the spinner keeps its first entry.
	for (int i = 0; i < adapter.getCount(); i++) {
	    if (adapter.getItem(i).equals(item.getSelectedVariant())) {
		spinner.setSelection(i);
		break;
	    }
	}

    }

    private void bindViewQuantityGroup(View view) {

	TextView qty = (TextView) view.findViewById(R.id.item_qty);
	ImageButton add = (ImageButton) view.findViewById(R.id.qty_add);
	ImageButton minus = (ImageButton) view.findViewById(R.id.qty_sub);

	Button submit = (Button) view.findViewById(R.id.submit);
	Button back = (Button) view.findViewById(R.id.back);

	if (UPDATE) {
	    submit.setText(context.getResources().getString(R.string.activity_item_button_update));
	} else {
	    submit.setText(context.getResources().getString(R.string.activity_item_button_submit));
	}
	back.setText(context.getResources().getString(R.string.activity_item_button_cancel));

	back.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Cancel sends 20 without touching the basket; changes already written to the item stay on
		// it.
		updateViewHandler.sendEmptyMessage(20);
	    }
	});

	qty.setText(String.valueOf(item.getQuantity()));

	add.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		updateQuantity("add", v);
	    }

	});

	minus.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		updateQuantity("minus", v);
	    }
	});
	// A quantity of 1 is the lowest allowed, so minus starts disabled at 1.
	if (item.getQuantity() == 1) {
	    minus.setEnabled(false);
	}

	submit.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

		// Empty result means every required choice has been made
		String missingCategory = item.canAddItem();

		// A non-empty result names the category still missing; it is shown in a long toast after
		// the select_from string, and nothing is saved.
		if (missingCategory.length() == 0) {
		    if (UPDATE) {
			RamRepository.getInstance().getBasketInstance().updateItem(ITEM_POSITION, item);
		    } else {
			RamRepository.getInstance().getBasketInstance().addItem(item);
		    }

		    updateViewHandler.sendEmptyMessage(20);
		} else {
		    Toast.makeText(context,
			    context.getResources().getString(R.string.activity_item_message_select_from) + " "
				    + missingCategory, Toast.LENGTH_LONG).show();
		}
	    }
	});
    }

    /**
     * For a group without an ingredient category, the chain throws NullPointerException and the
     * count stays 0.
     */
    public int getChildrenCount(int groupPosition) {
	int i = 0;
	try {
	    i = mGroupData.get(groupPosition).getMenuCategoryIngredient().getIngredients().size();
	} catch (NullPointerException e) {

	}

	return i;
    }

    public Object getGroup(int groupPosition) {
	return mGroupData.get(groupPosition);
    }

    public int getGroupCount() {
	return mGroupData.size();
    }

    public long getGroupId(int groupPosition) {
	return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	ItemGroupList group = mGroupData.get(groupPosition);
	// Each call inflates the group's own layout anew; convertView is not reused.
	View v = mInflater.inflate(group.getGroupView(), parent, false);
	bindView(v, group, isExpanded);

	return v;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    public boolean hasStableIds() {
	return true;
    }

    private void updateQuantity(String action, View view) {
	// The clicked button's grandparent must contain item_qty, qty_sub and qty_add. Adding has no
	// upper bound and re-enables minus; subtracting stops at 1 and disables minus there. E.g. 2
	// then minus gives 1 with minus disabled, and minus at 1 leaves the quantity at 1.
	View parentView = (View) view.getParent().getParent();
	TextView qty = (TextView) parentView.findViewById(R.id.item_qty);
	ImageButton minus = (ImageButton) parentView.findViewById(R.id.qty_sub);
	ImageButton plus = (ImageButton) parentView.findViewById(R.id.qty_add);
	int quantity = item.getQuantity();
	if (action.equals("add")) {
	    quantity++;
	    minus.setEnabled(true);
	} else {
	    if (quantity > 1) {
		quantity--;
		plus.setEnabled(true);
	    }
	    if (quantity == 1) {
		minus.setEnabled(false);
	    }
	}

	qty.setText(String.valueOf(quantity));
	// The item is written and 10 is sent even when the quantity did not change.
	item.setQuantity(quantity);
	updateViewHandler.sendEmptyMessage(10);
    }

}
