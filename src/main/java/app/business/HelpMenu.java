/*
 * Builds a scene2d help menu: five helper cards in a horizontally moving CardLayout, each with a
 * use button that either spends one stocked card or, with none in stock, opens BuyPopup to buy one
 * to ten of that type for gold or money. Card types 0 and 1 open a four-column category picker
 * (buyPanel), type 2 opens a four-slot inventory picker (debuffPanel), and types 3 and 4 act at
 * once. The use-button listener stores selectedIndex and amount, and the picker listeners read
 * them to know which card to spend and how much to add. Stock counts and the static base price
 * persist through load2 and save. makeAction chains tutorial highlight steps that drive the
 * category picker for card 0.
 */
package app.business;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import app.hud.CategoryPanel.CategoryBar;
import app.hud.HelpButton;
import q.Button;
import q.CardLayout;
import r.Config;
import r.Log;

public class HelpMenu extends Group {
	/**
	 * One HelperCard is built per entry, in order, so each card's index in cards equals its type;
	 * the use-button switch and getHelperPrice both dispatch on these values.
	 */
	public static final int[] cardTypes = {0, 1, 2, 3, 4};
	public final HelpButton helpButton;
	public final Label helperLabel;
	public final Label messageLabel;
	public final Group helperCards;
	public final Label debuffLabel;
	public final Image
		overlay,
		buyOverlay;
	public final Actor
		buyPanel,
		debuffPanel;

	public final Label categoryLabel;
	public final CardLayout cardLayout;
	/**
	 * Starts at -1; the use-button listener sets it to the pressed card's index whenever that card
	 * has stock, before branching on type. The buyPanel and debuffPanel listeners spend from
	 * cards.get(selectedIndex).
	 */
	public int selectedIndex = -1;
	public final Array<HelperCard> cards;
	/**
	 * Category points added per pick in buyPanel: 25 for a type 0 card, 50 for a type 1 card, 25
	 * in the tutorial step.
	 */
	public int amount;
	public final Game game;
	/**
	 * Static base price shared by every card; load2 reads it from preferences (default 20000),
	 * updatePrice2 recomputes it, and getHelperPrice scales it per type.
	 */
	public static int price;
	public final BuyPopup panelBuy;
	public final int maxCards = 10;

	/**
	 * Children are added in an order that sets drawing and hit order: scene2d tests children from
	 * last to first, so actors added later take touches before those below them.
	 */
	public HelpMenu(Game game, GameStage stage) {
		this.game = game;
		setVisible(false);
		panelBuy = new BuyPopup(game);
		panelBuy.setVisible(false);
		Label.LabelStyle labelStyle0 = new Label.LabelStyle(game.assets.getFont(Manager.Font.ROBOTO65), new Color(0.03529412f, 0.76862746f, 0, 1));
		overlay = new Image(game.assets.getTexture("Pixel"));
		overlay.setColor(0, 0, 0, 0.25f);
		// Full-area dimmer drawn under everything; while the category picker is open its height is
		// cut to 3440, the bottom edge of buyPanel, and set back to 3840 when the picker closes.
		overlay.setSize(3840, 3840);
		// setVisible here resolves to HelpMenu's, so a tap on the dimmer closes the whole menu.
		overlay.addListener(new ActorGestureListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setVisible(false);
			}
		});
		addActor(overlay);


		categoryLabel = new Label(game.assets.getText("ChooseCategory"), labelStyle0);
		// Centred on x 1920 with its top edge at 3420, just below buyPanel, which starts at y
		// 3440.
		categoryLabel.setPosition(1920 - categoryLabel.getWidth() / 2, 3420 - categoryLabel.getHeight());
		categoryLabel.setTouchable(Touchable.disabled);
		categoryLabel.setVisible(false);
		// A plain Actor draws nothing, so buyPanel is an invisible touch area across the top band;
		// its listener maps touches to category columns.
		buyPanel = new Actor();
		buyPanel.setSize(Game.panelWidth, 400);
		buyPanel.setPosition(Game.panelX, 3440);
		buyPanel.setVisible(false);
		buyOverlay = new Image(game.assets.getTexture("Pixel"));
		// Tapping outside buyPanel cancels the category pick; no card is spent because spending
		// happens only in buyPanel's listener.
		buyOverlay.addListener(new ActorGestureListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				buyOverlay.setVisible(false);
				buyPanel.setVisible(false);
				categoryLabel.setVisible(false);
				overlay.setHeight(3840);
			}
		});
		buyOverlay.setSize(3840, 3440);
		buyOverlay.setColor(0, 0, 0, 0.25f);
		buyOverlay.setVisible(false);
		// Centre of the debuff hole: x 1920, y 30 below the vertical centre of the top item of the
		// inventory's item stack.
		Vector2 header = new Vector2(1920, stage.inventory.getItemStack().peek().getY() + stage.inventory.getItemStack().peek().getHeight() / 2 - 30);
		Vector2 debuffPanelSize = new Vector2(920, 280);
		// Invisible 920 by 280 touch area split into four 230-wide columns that map to inventory
		// slots 0 to 3.
		debuffPanel = new Actor();
		debuffPanel.setSize(920, 280);
		debuffPanel.setVisible(false);
		debuffPanel.setPosition(1920 - debuffPanel.getWidth() / 2, stage.inventory.getItemStack().peek().getY());
		debuffPanel.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.assets.playSound(Manager.SoundEffect.click);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Example: x 500 gives 500 / 230 = 2.17, slot 2; x 920 gives exactly 4, which the
				// next check clamps to 3.
				int i = (int) (x / (debuffPanel.getWidth() / 4));
				if (i >= 4) {
					i = 3;
				}
				// An unusable slot, or a touch released a slot's width or more left of the panel,
				// returns before anything is counted, so the card is not spent.
				if (i < 0 || !stage.inventory.canUse(i)) {
					return;
				}
				// The card is spent only after the slot is used; the picker then closes and the
				// main dimmer, hidden while picking, returns.
				Game.cardsUsed++;
				stage.inventory.useSlot(i);
				cards.get(selectedIndex).helpAmount -= 1;
				cards.get(selectedIndex).refreshLabels();
				showMessage(game.assets.getFormattedText("UsedCard", cards.get(selectedIndex).descLabel.getText()));
				helperCards.setVisible(false);
				debuffPanel.setVisible(false);
				debuffLabel.setVisible(false);
				overlay.setVisible(true);
			}
		});
		debuffLabel = new Label(game.assets.getText("ChooseDeBuff"), labelStyle0);
		// Places the label 20 above the top edge of the 280-tall hole, which is header.y + 140.
		debuffLabel.setPosition(1920 - debuffLabel.getWidth() / 2, header.y + debuffPanelSize.y / 2 + 20);
		debuffLabel.setTouchable(Touchable.disabled);
		debuffLabel.setVisible(false);
		helperCards = new Group();
		helperCards.setVisible(false);


		// Four dimmed rectangles around the debuff selection area
		for (int i = 0; i < 4; i++) {
			Actor panel = new Image(game.assets.getTexture("Pixel"));
			// A tap on any dimmed strip cancels the debuff pick without spending the card and
			// brings the main dimmer back.
			panel.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					helperCards.setVisible(false);
					debuffLabel.setVisible(false);
					debuffPanel.setVisible(false);
					overlay.setVisible(true);
				}
			});
			panel.setColor(0, 0, 0, 0.5f);
			// Case 0 covers everything below the hole, case 1 everything above it, and cases 2 and
			// 3 the strips to its left and right at its height; with header.x 1920 the left strip
			// is 1460 wide and the right strip starts at 2380.
			switch (i) {
				case 0: {
					panel.setPosition(0, 0);
					panel.setSize(3840, header.y - debuffPanelSize.y / 2);
					break;
				}
				case 1: {
					panel.setPosition(0, header.y + debuffPanelSize.y / 2);
					panel.setSize(3840, 3840);
					break;
				}
				case 2: {
					panel.setPosition(0, header.y - debuffPanelSize.y / 2);
					panel.setSize(header.x - debuffPanelSize.x / 2, debuffPanelSize.y);
					break;
				}
				case 3: {
					panel.setPosition(header.x + debuffPanelSize.x / 2, header.y - debuffPanelSize.y / 2);
					panel.setSize(3840, debuffPanelSize.y);
					break;
				}
			}
			helperCards.addActor(panel);
		}


		// Grey band behind the cards, 1250 tall; its y is 1920 - 625 - 32 = 1263.
		Actor panelScrollBar = new Image(game.assets.getTexture("Pixel"));
		panelScrollBar.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
			}
		});

		panelScrollBar.setColor(.56f, .56f, .56f, 1);
		panelScrollBar.setSize(3840, 1250);
		panelScrollBar.setY(1920 - panelScrollBar.getHeight() / 2 - 32);
		addActor(panelScrollBar);

		Actor panelLeft = new Image(game.assets.getTexture("Pixel"));
		panelLeft.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {

			}
		});
		panelLeft.setColor(0.01f, 0.01f, 0.01f, 1);
		// Six units shorter and raised by 3, so the grey band shows as a 3-unit border above and
		// below this near-black fill.
		panelLeft.setSize(3840, panelScrollBar.getHeight() - 6);
		panelLeft.setY(panelScrollBar.getY() + 3);
		addActor(panelLeft);

		// Cards move along x inside an area panelWidth wide and 1250 tall whose origin y is 1920 -
		// 625 - 75 = 1220.
		cardLayout = new CardLayout(CardLayout.Mode.X_MOVE, new Vector2(Game.panelX, 1920 - panelScrollBar.getHeight() / 2 - 75),
			new Vector2(Game.panelWidth, panelScrollBar.getHeight()));
		cards = new Array<>();
		for (int i = 0; i < cardTypes.length; i++) {
			HelperCard card = new HelperCard(game, cardTypes[i]);
			cards.add(card);
			cardLayout.addActor(card);
			// The loop counter cannot be captured by the listener, so the index is copied to a
			// final local.
			final int index = i;
			card.useButton.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Types 0 to 2 only open a picker here; their card is spent later by the
					// picker's listener, so cancelling a pick keeps it.
					if (card.helpAmount > 0) {
						selectedIndex = index;
						switch (card.type) {
							case 0: {
								amount = 25;
								overlay.setHeight(3440);
								buyOverlay.setVisible(true);
								categoryLabel.setVisible(true);
								buyPanel.setVisible(true);
								break;
							}
							case 1: {
								amount = 50;
								overlay.setHeight(3440);
								buyOverlay.setVisible(true);
								categoryLabel.setVisible(true);
								buyPanel.setVisible(true);
								break;
							}
							case 2: {
								overlay.setVisible(false);
								helperCards.setVisible(true);
								debuffPanel.setVisible(true);
								debuffLabel.setVisible(true);
								break;
							}
							case 3: {
								// A full inventory returns before the spend below, so the card is
								// kept and no message is shown.
								if (stage.inventory.isFull()) {
									return;
								}
								stage.inventory.addItem();
								break;
							}
							case 4: {
								stage.categoryPanel.changeOracleAmount(10);
								break;
							}
						}

						// Only the types that act at once are spent here, one card per press.
						if (card.type == 3 || card.type == 4) {
							cards.get(index).helpAmount -= 1;
							card.refreshLabels();
							showMessage(game.assets.getFormattedText("UsedCard", card.descLabel.getText()));
						}
					} else {
						// With no stock the press opens the purchase popup for this card's type
						// and index, titled with the card's name.
						panelBuy.open(card.type, index, String.valueOf(card.descLabel.getText()));
						Log.info("Open panelBuy");
					}
				}
			});
		}

		buyPanel.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.assets.playSound(Manager.SoundEffect.click);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Maps the touch to one of four equal category columns across the panel width. A
				// touch released off the panel picks no category.
				if (x < 0 || x >= Game.panelWidth) return;
				// Example: for a panel width of 3000 each column is 750 wide, so x 1600 gives
				// 2.13, column 2.
				int index = (int) (x / (Game.panelWidth / 4.f));
				// A category bar already at 100 takes nothing: no card is spent and the picker
				// stays open for another choice. Card 0 counts toward zeroCardsUsed, any other
				// selected card toward oneCardsUsed.
				if (stage.categoryPanel.getCategoryBars().get(index).getAmount() != 100) {
					if (selectedIndex == 0) {
						Game.zeroCardsUsed++;
					} else {
						Game.oneCardsUsed++;
					}
					stage.categoryPanel.getCategoryBars().get(index).addAmount(amount, false);
					cards.get(selectedIndex).helpAmount -= 1;
					cards.get(selectedIndex).refreshLabels();
					showMessage(game.assets.getFormattedText("UsedCard", cards.get(selectedIndex).descLabel.getText()));
					// The picker stays open while stock remains, so each further tap on a column
					// spends another card; it closes once the count reaches zero.
					if (cards.get(selectedIndex).helpAmount <= 0) {
						buyOverlay.setVisible(false);
						buyPanel.setVisible(false);
						categoryLabel.setVisible(false);
						overlay.setHeight(3840);
					}
				}
			}
		});
		cardLayout.setSpacing(60, 0, 1);
		addActor(cardLayout);

		helpButton = new HelpButton(game);
		helpButton.setVisible(true);
		// Top-right of the grey band: 40 in from the right edge at 3840 - panelX and 40 below the
		// band's top.
		helpButton.setPosition(3840 - Game.panelX - helpButton.getWidth() - 40, panelScrollBar.getY() + panelScrollBar.getHeight() - helpButton.getHeight() - 40);
		addActor(helpButton);


		messageLabel = new Label("null", labelStyle0) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					// Hides the helper label while the message is shown
					helperLabel.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.delay(2.8f), Actions.fadeIn(0.0f)));
				}
			}
		};
		messageLabel.setFontScale(0.7692308f);
		messageLabel.setTouchable(Touchable.disabled);
		messageLabel.setAlignment(1);
		messageLabel.setWrap(true);
		// Leaves room for helpButton plus an 80-unit margin; wrapping with centre alignment (1)
		// keeps long messages inside that width.
		messageLabel.setWidth(Game.panelWidth - helpButton.getWidth() - 80);
		messageLabel.setVisible(false);
		messageLabel.setPosition(Game.panelX + 20, helpButton.getY() + helpButton.getHeight() / 2 - messageLabel.getHeight() / 2);
		addActor(messageLabel);


		q.Button closeButton = new q.Button(game, game.assets.getDrawable("Button1"));
		closeButton.setLabel(game.assets.getText("Close"), Manager.defaultFont, 1);
		// Centred on the grey band's bottom edge, 25 lower than its midpoint.
		closeButton.setPosition(panelScrollBar.getX() + panelScrollBar.getWidth() / 2 - closeButton.getWidth() / 2, panelScrollBar.getY() - closeButton.getHeight() / 2 - 25);
		closeButton.addListener(new ActorGestureListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setVisible(false);
			}
		});
		addActor(closeButton);


		helperLabel = new Label(game.assets.getText("Helper"), Manager.defaultFont);
		helperLabel.setPosition(Game.panelX + 40, helpButton.getY() + helpButton.getHeight() / 2 - helperLabel.getHeight() / 2);
		addActor(helperLabel);
		// Added after the cards so the dimmed strips, debuff area and category picker lie above
		// them; panelBuy, added last, takes touches before all of them.
		addActor(helperCards);
		addActor(debuffLabel);
		addActor(debuffPanel);
		addActor(buyOverlay);

		addActor(categoryLabel);
		addActor(buyPanel);
		addActor(panelBuy);
	}

	/**
	 * Reads a semicolon list of counts, one per card; the default "1;0;0;0" gives card 0 one card
	 * and the others none, and the fifth card, missing from that list, gets 0. A non-numeric entry
	 * makes Integer.parseInt throw.
	 */
	public void load2() {
		Log.info("HelpMenu: load()");
		String[] amounts = game.assets.preferences.getString("Helpers", "1;0;0;0").split(";");
		price = game.assets.preferences.getInteger("PriceHelper", 20000);
		for (int i = 0; i < cards.size; i++) {
			if (amounts.length > i) {
				cards.get(i).helpAmount = Integer.parseInt(amounts[i]);
			} else {
				cards.get(i).helpAmount = 0;
			}
			cards.get(i).refreshLabels();
		}
	}
	/**
	 * Writes each count followed by ';', e.g. "1;0;0;0;0;"; String.split drops the trailing empty
	 * piece, so load2 reads back exactly five entries.
	 */
	public void save() {
		StringBuilder amounts = new StringBuilder();
		for (int i = 0; i < cards.size; i++) {
			amounts.append(cards.get(i).helpAmount).append(";");
		}
		game.assets.preferences.putString("Helpers", amounts.toString());
		game.assets.preferences.putInteger("PriceHelper", price);
		Log.info("save helpMenu:" + amounts);
	}

	/**
	 * clearActions cancels a running message's pending hide, so a new message restarts the full
	 * 2.8 s cycle from alpha 0.
	 */
	public final void showMessage(String message) {
		messageLabel.setVisible(true);
		messageLabel.clearActions();
		messageLabel.getColor().a = 0;
		messageLabel.setText(message);
		messageLabel.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(2.0f), Actions.fadeOut(0.3f), Actions.visible(false)));
	}

	public Array<HelperCard> getCardList() {
		return cards;
	}
	/**
	 * Re-applies each card's labels, e.g. after stock counts are changed from outside this class.
	 */
	public void refreshCards(){
		for (int i = 0; i < cards.size; i++) {
			cards.get(i).refreshLabels();
		}
	}
	/**
	 * Base price is level × 5, floored at priceMultiplier × 20000; e.g. with priceMultiplier 1,
	 * level 10000 gives 50000, while level 100 gives 500 and is raised to 20000.
	 */
	public void updatePrice2() {
		Log.info("updatePriceHelper");
		price = game.stage.stats.getLevel() * 5;
		if (price < Game.priceMultiplier * 20000) {
			price = Game.priceMultiplier * 20000;
		}
		for (int i = 0; i < cards.size; i++) {
			// Only the use label's text is refreshed here; counts, icons and positions keep what
			// the last refreshLabels set.
			cards.get(i).refreshPriceLabel();
		}
		Log.info("price=" + price);
	}

	/**
	 * One 640 by 867 card; as an inner class it reads the outer price through getHelperPrice.
	 */
	public class HelperCard extends Group {
		public final int type;
		/**
		 * Stock of this card type; callers decrement it and then call refreshLabels, which clamps
		 * any negative result to 0.
		 */
		public int helpAmount;
		public final Image goldIcon;
		public final Label
			descLabel,
			priceLabel,
			useLabel,
			countLabel;
		public final Group useButton;
		public final Game game;

		public HelperCard(Game game, int type) {
			this.game = game;
			this.type = type;
			this.setSize(640, 867);
			Actor panel;
			TextureRegion c = game.assets.getTexture("CardWhite");
			panel = new Image(c);
			panel.setColor(0.09803922f, 0.09803922f, 0.09803922f, 1);
			panel.setSize(getWidth(), getHeight());
			addActor(panel);
			TextureRegion t = game.assets.getTexture("IconHelp-" + type);
			Image icon = new Image(t);
			icon.setTouchable(Touchable.disabled);
			icon.setPosition(getWidth() / 2 - icon.getWidth() / 2, getHeight() / 2 - icon.getHeight() / 2);
			addActor(icon);
			// Info text hidden at first; tapping the card background swaps it with the icon.
			Label panelInfo = new Label(game.assets.getFormattedText("HelperInfo-" + type, 10), Manager.defaultFont);
			panelInfo.setTouchable(Touchable.disabled);
			panelInfo.setFontScale(0.615384615f);
			panelInfo.setSize(panel.getWidth() - 100, 400);
			panelInfo.setWrap(true);
			panelInfo.setVisible(false);
			panelInfo.setAlignment(1);
			panelInfo.setPosition(getWidth() / 2 - panelInfo.getWidth() / 2, getHeight() / 2 - panelInfo.getHeight() / 2);
			addActor(panelInfo);
			descLabel = new Label(game.assets.getText("Helper-" + type), Manager.titleFont);
			descLabel.setTouchable(Touchable.disabled);
			descLabel.setSize(getWidth() - 80, 200);
			descLabel.setWrap(true);
			descLabel.setAlignment(1);
			descLabel.setFontScale(0.8f);
			descLabel.setPosition(getWidth() / 2 - descLabel.getWidth() / 2, getHeight() - 240);
			addActor(descLabel);

			TextureRegion texture = game.assets.getTexture("Button0");
			useButton = new Button(game, texture);
			// Origin and alignment value 1 is libGDX's centre alignment.
			useButton.setOrigin(1);
			useButton.setPosition(getWidth() / 2 - useButton.getWidth() / 2, 40);

			// Placeholder text until refreshLabels sets either the use text or the money price.
			useLabel = new Label("000", Manager.defaultFont);
			useLabel.setFontScale(0.7692308f);
			useLabel.setAlignment(1);
			useLabel.setWidth(useButton.getWidth());
			useButton.addActor(useLabel);
			// Gold price, fixed at construction from Config; the money price instead comes from
			// getHelperPrice and follows the static price.
			priceLabel = new Label(String.valueOf(Config.getPrice(type)), Manager.defaultFont);
			priceLabel.setFontScale(0.7692308f);
			priceLabel.setAlignment(1);
			priceLabel.setPosition(useButton.getWidth() / 2 + 3, useButton.getHeight() / 4 + 4 - useLabel.getHeight() / 2);
			useButton.addActor(priceLabel);
			TextureRegion goldTexture = game.assets.getTexture("Gold");
			goldIcon = new Image(goldTexture);
			goldIcon.setSize(35, 35);
			// Gold icon sits 3 units left of the button centre and priceLabel starts 3 units right
			// of it, both on the same line.
			goldIcon.setPosition(useButton.getWidth() / 2 - 3 - goldIcon.getWidth(), priceLabel.getY() + priceLabel.getHeight() / 2 - goldIcon.getHeight() / 2);
			useButton.addActor(goldIcon);
			addActor(useButton);

			// Built while helpAmount is still 0; refreshLabels sets the real count.
			countLabel = new Label(game.assets.getFormattedText("AmountHelp", helpAmount), Manager.defaultFont);
			countLabel.setPosition(0, -80);
			countLabel.setFontScale(0.6615385f);
			countLabel.setWidth(getWidth());
			countLabel.setAlignment(1);
			countLabel.getColor().a = 0.6f;
			addActor(countLabel);
			TextureRegion texture1 = game.assets.getTexture("IconI");
			Actor actor = new Image(texture1);
			actor.setTouchable(Touchable.disabled);
			actor.setPosition(getWidth() - actor.getWidth() - 10, getHeight() - actor.getHeight() - 10);
			actor.getColor().a = .3f;
			addActor(actor);
			addActor(countLabel);
			// Taps on useButton reach the button, a child added after the background, so only taps
			// elsewhere on the card toggle the info text.
			panel.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if (panelInfo.isVisible()) {
						panelInfo.setVisible(false);
						icon.setVisible(true);
					} else {
						panelInfo.setVisible(true);
						icon.setVisible(false);
					}
				}
			});
		}

		public final void refreshPriceLabel() {
			Log.info("updatePrice()");
			useLabel.setText(helpAmount > 0 ? game.assets.getText("Use") : " $" + getHelperPrice(type));
		}

		public void addAmount(int val) {
			helpAmount += val;
			refreshLabels();
		}

		/**
		 * With stock, "Use" is centred and the gold price is hidden; without, the money price sits
		 * at three quarters of the button height and the gold icon and price show below it.
		 */
		public void refreshLabels() {
			Log.info("updateHelpAmount: type=" + type);
			if (helpAmount < 0) {
				helpAmount = 0;
			}
			countLabel.setText(game.assets.getFormattedText("AmountHelp", helpAmount));
			useLabel.setText(helpAmount > 0 ? game.assets.getText("Use") : " $" + getHelperPrice(type));
			useLabel.setY(helpAmount > 0 ? useButton.getHeight() / 2 - useLabel.getHeight() / 2 : useButton.getHeight() * 3 / 4 - 8 - useLabel.getHeight() / 2);
			goldIcon.setVisible(helpAmount > 0 ? false : true);
			priceLabel.setVisible(helpAmount > 0 ? false : true);
		}
	}

	/**
	 * Modal purchase screen: the slider picks 1 to 10 cards, the left button pays in gold
	 * (Config.getPrice × amount) and the right in money (getHelperPrice × amount), and buy adds
	 * the amount to the card at cardIndex.
	 */
	public class BuyPopup extends Group {
		public final Label
			goldCostLabel,
			moneyCostLabel,
			goldLabel,
			moneyLabel,
			titleLabel,
			amountLabel;
		public final Slider slider;
		public int type;
		public int amount;
		public int cardIndex;

		public BuyPopup(Game game) {
			setSize(3840, 3840);
			Actor back = new Image(game.assets.getDrawable("Pixel"));
			back.setSize(getWidth(), getHeight());
			back.setColor(0, 0, 0, 0.25f);
			addActor(back);
			// Taps on the centred panel land on the panel, added later, so only taps outside it
			// close the popup; returning false means this touch sends the listener nothing
			// further.
			back.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					setVisible(false);
					return false;
				}
			});
			Actor panel = new Image(game.assets.getDrawable("PanelPopUp"));
			// The popup panel is drawn at four times the drawable's own size.
			panel.setSize(panel.getWidth() * 4, panel.getHeight() * 4);
			panel.setPosition(getWidth() / 2 - panel.getWidth() / 2, getHeight() / 2 - panel.getHeight() / 2);
			addActor(panel);


			titleLabel = new Label("", Manager.titleFont);
			titleLabel.setFontScale(1.5f);
			titleLabel.setWidth(panel.getWidth());
			titleLabel.setAlignment(1);
			titleLabel.setPosition(panel.getX(), panel.getY() + 690);
			addActor(titleLabel);

			Actor staticText = new Label(game.assets.getText("Amount"), Manager.defaultFont);
			staticText.setPosition(panel.getX() + panel.getWidth() / 2 - staticText.getWidth() / 2, panel.getY() + panel.getHeight() / 2 - staticText.getHeight() - 10);
			addActor(staticText);
			amountLabel = new Label("0", Manager.defaultFont);
			amountLabel.setPosition(staticText.getX() + staticText.getWidth() + 20, panel.getY() + panel.getHeight() / 2 - amountLabel.getHeight() - 10);
			addActor(amountLabel);


			Button button1 = new Button(game, game.assets.getDrawable("ButtonPopUp"), panel.getX() + 180, panel.getY() + 70, 500, 142);
			addActor(button1);
			goldCostLabel = new Label("0", Manager.defaultFont);
			goldCostLabel.setPosition(button1.getWidth() / 2 + 4, button1.getHeight() / 2 - goldCostLabel.getHeight() / 2);
			button1.addActor(goldCostLabel);
			goldLabel = new Label("0", Manager.goldFont);
			goldLabel.setPosition(button1.getWidth() / 2 + 4, button1.getHeight() / 2 - goldLabel.getHeight() / 2);
			button1.addActor(goldLabel);
			Actor goldIcon1 = new Image(game.assets.getDrawable("Gold"));
			goldIcon1.setPosition(button1.getWidth() / 2 - 4 - goldIcon1.getWidth(), button1.getHeight() / 2 - goldIcon1.getHeight() / 2);
			button1.addActor(goldIcon1);
			button1.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Example: buying 3 at a gold price of 50 needs 150 gold; with less, a popup
					// offers the shop and nothing is deducted.
					if (amount * Config.getPrice(type) > Game.gold) {
						Log.info("\u041d\u0435\u0442\u0443 \u0437\u043e\u043b\u043e\u0442\u0430");
						game.categoryPanel.showPopup("NotGold", "ToShop", () -> game.shop.openShop(), "Close", null);
					} else {
						Log.info("\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u0437\u0430 \u0437\u043e\u043b\u043e\u0442\u043e");
						Game.gold -= amount * Config.getPrice(type);
						buy();
					}
				}
			});
			Button button2 = new Button(game, game.assets.getDrawable("ButtonPopUp"));
			button2.setSize(500, 142);
			button2.setPosition(panel.getX() + panel.getWidth() - button2.getWidth() - 180, panel.getY() + 70);
			addActor(button2);
			moneyCostLabel = new Label("1000", Manager.defaultFont);
			moneyCostLabel.setPosition(button2.getWidth() / 2 - (moneyCostLabel.getWidth() + 80) / 2, button2.getHeight() / 2 - moneyCostLabel.getHeight() / 2);
			button2.addActor(moneyCostLabel);
			moneyLabel = new Label("1000", Manager.goldFont);
			moneyLabel.setPosition(button2.getWidth() / 2 - (moneyLabel.getWidth() + 80) / 2, button2.getHeight() / 2 - moneyLabel.getHeight() / 2);
			button2.addActor(moneyLabel);
			button2.setPosition(panel.getX() + panel.getWidth() - button2.getWidth() - 180, panel.getY() + 70);
			button2.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					Log.info("\u0426\u0435\u043d\u0430=" + amount * getHelperPrice(type) + " \u0434\u0435\u043d\u0435\u0433=" + Game.money);
					// With too little money the popup stays open and nothing changes; otherwise
					// the spend is recorded and subtracted as a negative hud amount before buy.
					if (amount * getHelperPrice(type) > Game.money) {
						Log.info("\u041d\u0435\u0442\u0443 \u0434\u0435\u043d\u0435\u0433");
					} else {
						Log.info("\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u0437\u0430 \u0434\u0435\u043d\u044c\u0433\u0438");
						Game.moneySpent += amount * getHelperPrice(type);
						game.stage.hud.addMoney(-amount * getHelperPrice(type));
						buy();
					}
				}
			});

			TextureRegionDrawable background = new TextureRegionDrawable(game.assets.getDrawable("SliderBg"));
			TextureRegionDrawable knob =
				new TextureRegionDrawable(game.assets.getDrawable("SliderKnob"));
			Slider.SliderStyle style = new Slider.SliderStyle(background, knob);
			// Range 1 to 10 in whole steps; open resets it to 1 each time.
			slider = new Slider(1, 10, 1, false, style);
			slider.setWidth(1000);
			slider.setPosition(panel.getX() + panel.getWidth() / 2 - slider.getWidth() / 2, amountLabel.getY() + amountLabel.getHeight() + 40);
			slider.setValue(Game.sliderInitial);
			slider.addListener(event -> {
				// Only drags update the price; setValue calls from open, plus and minus are not
				// drags, so those paths call updatePrice3 themselves.
				if (slider.isDragging()) {
					updatePrice3((int) slider.getValue());
				}
				return false;
			});
			addActor(slider);
			Actor plusButton = new Button(game, game.assets.getTexture("Plus"), 117, 122, false);
			plusButton.setPosition(slider.getX() + slider.getWidth() + 30, slider.getY() + slider.getHeight() / 2 - plusButton.getHeight() / 2);
			plusButton.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					int value0 = (int) slider.getValue();
					// Stops at 10, the slider's maximum, so the amount and the slider never
					// disagree.
					if (value0 < 10) {
						slider.setValue(++value0);
						updatePrice3((int) slider.getValue());
					}
				}
			});
			addActor(plusButton);
			Button minusButton = new Button(game, game.assets.getTexture("Minus"), 117, 122, false);
			minusButton.setHeight(plusButton.getHeight());
			minusButton.setPosition(slider.getX() - minusButton.getWidth() - 30, slider.getY() + slider.getHeight() / 2 - minusButton.getHeight() / 2);
			minusButton.addListener(new ActorGestureListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					int value = (int) slider.getValue();
					if (value > 1) {
						Log.info("value = " + value);
						slider.setValue(value - 1);
						updatePrice3((int) slider.getValue());
					}
				}
			});
			addActor(minusButton);
		}

		/**
		 * Hides the popup and adds the whole purchased amount to the card chosen in open.
		 */
		public final void buy() {
			setVisible(false);
			cards.get(cardIndex).helpAmount += amount;
			cards.get(cardIndex).refreshLabels();
		}

		public void open(int type, int cardIndex, String text) {
			this.type = type;
			this.cardIndex = cardIndex;
			setVisible(true);
			titleLabel.setText("\"" + text + "\"");
			// Sets amount and the cost labels for one card first, then moves the slider to match.
			updatePrice3(1);
			slider.setValue(1);
		}

		/**
		 * Each cost has two labels: the goldFont one shows when the player cannot afford it, the
		 * default-font one when they can. Example: base price 20000, amount 3 gives "$ 60000";
		 * with 50000 money the goldFont moneyLabel shows.
		 */
		public final void updatePrice3(int value) {
			Log.info("updatePrice amount:" + value);
			this.amount = value;
			amountLabel.setText(amount);
			moneyCostLabel.setVisible(false);
			goldCostLabel.setVisible(false);
			moneyLabel.setVisible(false);
			goldLabel.setVisible(false);
			moneyCostLabel.setText("$ " + (getHelperPrice(type) * amount));
			moneyLabel.setText("$ " + (getHelperPrice(type) * amount));
			goldCostLabel.setText(Config.getPrice(type) * amount);
			goldLabel.setText(Config.getPrice(type) * amount);
			if (getHelperPrice(type) * amount > Game.money) {
				moneyLabel.setVisible(true);
			} else {
				moneyCostLabel.setVisible(true);
			}
			if (Config.getPrice(type) * amount > Game.gold) {
				goldLabel.setVisible(true);
			} else {
				goldCostLabel.setVisible(true);
			}
		}
	}

	/**
	 * Scales the base price by type; with price 20000, type 1 gives 35000, type 2 gives 50000 and
	 * types 3 and 4 give 200000; any other type gets the base price. Float results are truncated
	 * by the int cast.
	 */
	public final int getHelperPrice(int type) {
		switch (type) {
			case 0:
				return price;
			case 1:
				return (int) (price * 1.75f);
			case 2:
				return (int) (price * 2.5f);
			case 3:
				return price * 10;
			case 4:
				return price * 10;
		}
		return price;
	}

	/**
	 * Mode 1 gives the centre of card 0's use button in this group's coordinates by adding the
	 * layout, card and button offsets; mode 2 gives the first category bar whose amount is exactly
	 * 1. No match and other modes return null.
	 */
	public Vector2 getTargetPoint(int mode) {
		switch (mode) {
			case 1: {
				return new Vector2(cardLayout.getX() + cards.get(0).getX() + cards.get(0).useButton.getX() + cards.get(0).useButton.getWidth() / 2,
					cardLayout.getY() + cards.get(0).getY() + cards.get(0).useButton.getY() + cards.get(0).useButton.getHeight() / 2);
			}
			case 2: {
				for (int i = 0; i < game.stage.categoryPanel.getCategoryBars().size; i++) {
					CategoryBar bar = game.stage.categoryPanel.getCategoryBars().get(i);
					if (bar.getAmount() == 1) {
						return new Vector2(bar.getX() + bar.getWidth() / 2 + bar.getAmountView().getX(), bar.getY() + bar.getHeight() / 2 + bar.getAmountView().getY());
					}
				}
			}
		}
		return null;
	}
	public Vector2 getTargetSize(int mode) {
		switch (mode) {
			case 1: {
				return new Vector2(cards.get(0).useButton.getWidth(), cards.get(0).useButton.getHeight());
			}
			case 2: {
				// Fixed 240 by 140 highlight for the category bar.
				return new Vector2(120 * 2, 70 * 2);
			}
		}
		return null;
	}
	/**
	 * Tutorial chain: the default step shows the menu and highlights card 0's button with step 1;
	 * step 1 opens the category picker with amount 25 and highlights a bar at amount 1 with step
	 * 2; step 2 adds the amount to that bar and spends one card 0.
	 */
	public Runnable makeAction(int mode) {
		switch (mode) {
			case 1: {
				return () -> {
					amount = 25;
					overlay.setHeight(3440);
					categoryLabel.setVisible(true);
					buyOverlay.setVisible(true);
					buyPanel.setVisible(true);
					game.tutorial.highlight(getTargetPoint(2), getTargetSize(2), makeAction(2));
				};
			}
			case 2: {
				return () -> {
					int index = 0;
					CategoryBar bar = null;
					for (int i = 0; i < game.stage.categoryPanel.getCategoryBars().size; i++) {
						if (game.stage.categoryPanel.getCategoryBars().get(i).getAmount() == 1) {
							index = i;
							bar = game.stage.categoryPanel.getCategoryBars().get(index);
							break;
						}
					}
					// Without a bar at amount 1 the step does nothing and the picker stays open.
					if (bar == null) {
						return;
					}
					bar.addAmount(amount, false);
					cards.get(0).helpAmount -= 1;
					cards.get(0).refreshLabels();
					showMessage(game.assets.getFormattedText("UsedCard", cards.get(0).descLabel.getText()));
					buyOverlay.setVisible(false);
					buyPanel.setVisible(false);
					categoryLabel.setVisible(false);
					overlay.setHeight(3840);
				};
			}
			default: {
				return () -> {
					setVisible(true);
					game.tutorial.highlight(getTargetPoint(1), getTargetSize(1), makeAction(1));
				};
			}
		}
	}

	/**
	 * Every show fades the dimmer from alpha 0 to 0.45 over 0.15 s, replacing the 0.25 alpha set
	 * in the constructor; clearActions stops a fade still running.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Covers calls made before the constructor assigns overlay.
			if (overlay != null) {
				overlay.clearActions();
				overlay.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(0.45f, 0.15f)));
			}
		}
	}

	/**
	 * A back press closes only the purchase popup when it is open, otherwise the whole menu.
	 */
	public void handleBack() {
		if(panelBuy.isVisible()) {
			panelBuy.setVisible(false);
		} else {
			setVisible(false);
		}
	}
}
