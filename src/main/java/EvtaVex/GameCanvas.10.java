/*
 * Draws one frame of the in-game pause menu over a scrolling background and advances every
 * slide-in and slide-out animation as it draws, so drawFrame must run exactly once per frame. A
 * border frame slides in from the screen edges, and a clipped hint line scrolls along the bottom.
 * A main menu panel slides down while menuOpen is set. While detailMode is set, menuMode picks one
 * of three detail pages, whose panels move in or out according to detailOpen, cursorSlot and
 * equipMode. All displayed data is read from static GameData, Player2, Assets and InventoryHud
 * tables, and the menu images are loaded on first open and dropped once the menu has fully slid
 * away.
 */
package EvtaVex;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.Sprite;

public final class GameCanvas extends Canvas {

	/**
	 * Every draw call in drawFrame targets this, so it must be assigned before the first frame.
	 */
	private Graphics graphics ;
	private byte[][] tileData2 ;
	public int cameraY ;
	public int state ;
	private boolean menuOpen ;
	/**
	 * Shared offset of the border frame pieces. It starts at -80 and rises by 20 per frame, so the
	 * frame reaches its resting value 0 after four frames.
	 */
	private int panelY = -80 ;
	private Sprite cursorSprite ;
	private Sprite slotOneSprite ;
	private Sprite bottomLeftButton ;
	private Sprite bottomRightButton ;
	/**
	 * flashSprites, cooldowns and spriteActive are parallel arrays indexed by visible card
	 * position on the menuMode 2 page, so they must have the same length.
	 */
	private Sprite[] flashSprites ;
	private int[] cooldowns ;
	private boolean[] spriteActive ;
	private boolean detailMode ;
	private boolean equipMode ;
	private boolean detailOpen ;
	/**
	 * Selects the help string in helpMenuItems and the highlighted main-menu row; values 1, 2 and
	 * 3 also choose which detail page is drawn.
	 */
	private int menuMode ;
	/**
	 * Vertical offset of the main menu panel: -240 is fully hidden and 0 fully shown, 48 per
	 * frame, five frames. The exact value -240 also means "skip drawing" and "release images", so
	 * the step must keep landing on it.
	 */
	private int menuSlide = -240 ;
	/**
	 * X position of the scrolling hint text; it moves 2 px left per frame.
	 */
	private int idleTimer = 110 ;
	/**
	 * Slide offset of the first detail panel: -180 hidden, 0 shown, changed by 36 per frame, so
	 * five frames either way.
	 */
	private int menuAngle = -180 ;
	/**
	 * panelOffsetB and panelOffsetC share menuAngle's range and step; panelOffsetC is doubled when
	 * drawn.
	 */
	private int panelOffsetB = -180 ;
	private int panelOffsetC = -180 ;
	private int cursorSlot ;
	private int cursorOffsetY ;
	private int cursorOffsetX ;
	private int pendingChoice ;
	private Image langIconOff ;
	private Image bottomPanel ;
	private Image bannerImage ;
	private Image[] introImages ;
	private Image[] previewImages ;
	private Image[] genderImages ;
	private Image[] arrowImages ;
	private Image jgMenuImage ;
	private Image[] effectImages ;
	private Image levelImage ;
	private Image[] frameTiles ;
	private Image[] kjwIcons ;
	private Image[] dialogImages ;
	private Image[] statImages ;
	private Image[] hudIcons ;
	private boolean panelOpening ;
	private int bounceDir ;
	private int bounce2 = 0 ;
	/**
	 * X positions of the four item cards on the menuMode 2 page; -96 parks a card off the left
	 * edge. When open they rest at 174, 120, 66 and 12, so rowOffsets[3] is the leftmost card and
	 * the base for cursor and flash positions.
	 */
	private int[] rowOffsets = new int[] { -96, -96, -96, -96 };
	/**
	 * Candidate equipment rows; column 0 holds an item id, where 0 is empty and 43 gets the fixed
	 * unequip hint instead of an entries lookup.
	 */
	private int[][] equipRows ;

	/**
	 * Works in a fixed order: background, frame, clipped hint text, corners, command icons, main
	 * menu loading and sliding, sprite updates, main menu panel, detail page, then detail
	 * animation steps. Offsets changed late in the method show up only on the next frame.
	 */
	private void drawFrame () {
		InventoryHud.drawScrollingBackground( graphics ) ;
		// The frame slides in only while panelOpening is false and stops at 0.
		if (!panelOpening && panelY < 0) {
			panelY += 20 ;
		}
		
		// Anchors are MIDP Graphics constants: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT and 33
		// BOTTOM|HCENTER. Each piece is offset by panelY away from its own edge, so at -80 all of
		// them sit off-screen and move inward together.
		graphics.drawImage( unnamed.GameCanvas.uiImages[0], panelY, 0, 20 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[1], 19, panelY, 20 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[2], 240 - panelY, 0, 24 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[3], 19, 320 - panelY, 36 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[4], 240 / 2, 320 - panelY - 10, 33 ) ;
		// Clips to the hint strip, x 48 to 192 and y 277 to 299, so the scrolling text is cut at
		// both ends. The clip is restored to the full 240x320 screen before anything else is
		// drawn.
		graphics.setClip( 48, 277, 240 - 96, 22 ) ;
		graphics.setColor( 0xffffff ) ;
		// Once the text's right end passes x 40, just left of the clip, it restarts at 195, just
		// right of it. Example: text 100 px wide restarts when idleTimer falls below -60, about
		// 128 frames after starting from 195.
		idleTimer -= 2 ;
		if (!detailMode) {
			if (idleTimer + GameData.font.stringWidth( GameData.helpMenuItems[menuMode] ) < 40) {
				idleTimer = 195 ;
			}
			
			// Anchor 68 is BASELINE|LEFT, and the baseline follows panelY so the text moves with
			// the bottom frame piece.
			graphics.drawString( GameData.helpMenuItems[menuMode], idleTimer, 295 - panelY, 68 ) ;
		} else {
			String hint = "" ;
			// In detail mode the hint describes the current selection. For menuMode 1 it depends
			// on the sub-page in cursorSlot; for mode 2 it is the highlighted grid card; for mode
			// 3 it is the selected slot's item or, in equipMode, the highlighted candidate.
			if (menuMode == 1) {
				if (cursorSlot == 0) {
					hint = "显示主角装备和信息" ;
				} else if (cursorSlot == 1) {
					// pendingChoice also sets the cursor row on the party panel, so the hint
					// tracks that row.
					hint = GameData.secondTable[pendingChoice] ;
				} else if (cursorSlot == 2) {
					// isBattle is checked before isSaved. stage and lives are 1-based, hence the
					// -1.
					if (GameData.isBattle) {
						hint = GameData.thirdTable[GameData.stage - 1] ;
					} else if (GameData.isSaved) {
						hint = GameData.questDescriptions[GameData.lives - 1] ;
					} else {
						hint = "未领取任务" ;
					}
				}
			} else if (menuMode == 2) {
				// cursorSlot is the card position on screen and cursorOffsetY the scroll, so their
				// sum is the grid row. Item ids are 1-based, so entries uses id - 1, and id 0
				// leaves the hint blank.
				if (GameData.grid[cursorSlot + cursorOffsetY][0] != 0) {
					hint = GameData.entries[GameData.grid[cursorSlot + cursorOffsetY][0] - 1] ;
				}
			} else if (menuMode == 3) {
				if (!equipMode) {
					if (GameData.itemSlotCounts[cursorSlot][0] != 0) {
						hint = GameData.entries[GameData.itemSlotCounts[cursorSlot][0] - 1] ;
					}
				} else if (equipRows[cursorOffsetX + cursorOffsetY][0] == 43) {
					hint = "卸下装备" ;
				} else if (equipRows[cursorOffsetX + cursorOffsetY][0] != 0) {
					hint = GameData.entries[equipRows[cursorOffsetX + cursorOffsetY][0] - 1] ;
				}
			}
			
			// Same wrap rule as the plain help text, applied to the detail hint.
			if (idleTimer + GameData.font.stringWidth( hint ) < 40) {
				idleTimer = 195 ;
			}
			
			graphics.drawString( hint, idleTimer, 295 - panelY, 68 ) ;
		}
		
		graphics.setClip( 0, 0, 240, 320 ) ;
		// Bottom corners use anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT), sliding in
		// horizontally with panelY.
		graphics.drawImage( unnamed.GameCanvas.uiImages[5], panelY, 320, 36 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[6], 240 - panelY, 320, 40 ) ;
		// The left command icon is 4 outside detail mode. Inside it, icon 13 appears only on pages
		// that have an action: menuMode 1 sub-page 1, or modes 2 and 3. Otherwise no left icon is
		// drawn. The right icon is always 2.
		if (!detailMode) {
			InventoryHud.drawCommandIcon( graphics, 1, 4, 11 + panelY, -11 ) ;
		} else {
			if (menuMode == 1 ? cursorSlot == 1 : menuMode == 2 || menuMode == 3) {
				InventoryHud.drawCommandIcon( graphics, 1, 13, 11 + panelY, -11 ) ;
			}
		}
		
		InventoryHud.drawCommandIcon( graphics, 2, 2, -11 - panelY, -11 ) ;
		if (menuOpen) {
			// load the menu resources the first time the menu opens
			if (genderImages == null) {
				try {
					genderImages = new Image[12] ;
					int i ;
					arrowImages = new Image[11] ;
					introImages = new Image[43] ;
					for (i = 0; i < introImages.length; ++i) {
						introImages[i] = Image.createImage( "/wenzi/res" + i + ".png" ) ;
					}
					
					for (i = 0; i < genderImages.length; ++i) {
						// If both flags are set, the f set loads second and wins. If neither is
						// set, genderImages holds only nulls, and arrowImages is filled only when
						// one of the flags is set.
						if (GameData.isBattle) {
							genderImages[i] = Image.createImage( "/wenzi/m" + i + ".png" ) ;
						}
						
						if (GameData.isSaved) {
							genderImages[i] = Image.createImage( "/wenzi/f" + i + ".png" ) ;
						}
					}
					
					if (GameData.isSaved || GameData.isBattle) {
						for (i = 0; i < arrowImages.length; ++i) {
							arrowImages[i] = Image.createImage( "/miniMap/z" + i + ".png" ) ;
						}
					}
					
					kjwIcons = new Image[7] ;
					for (i = 0; i < kjwIcons.length; ++i) {
						kjwIcons[i] = Image.createImage( "/ui/kjw" + i + ".png" ) ;
					}
					
					dialogImages = new Image[5] ;
					for (i = 0; i < dialogImages.length; ++i) {
						dialogImages[i] = Image.createImage( "/ui/skw" + i + ".png" ) ;
					}
					
					frameTiles = new Image[8] ;
					for (i = 0; i < frameTiles.length; ++i) {
						frameTiles[i] = Image.createImage( "/ui/k" + i + ".png" ) ;
					}
					
					hudIcons = new Image[5] ;
					for (i = 0; i < hudIcons.length; ++i) {
						hudIcons[i] = Image.createImage( "/ui/infow" + i + ".png" ) ;
					}
					
					bannerImage = Image.createImage( "/ui/propk.png" ) ;
					statImages = new Image[4] ;
					for (i = 0; i < statImages.length; ++i) {
						statImages[i] = Image.createImage( "/ui/w" + i + ".png" ) ;
					}
					
					langIconOff = Image.createImage( "/ui/lan0.png" ) ;
					bottomPanel = Image.createImage( "/ui/lan1.png" ) ;
					jgMenuImage = Image.createImage( "/ui/jgmenu.png" ) ;
				} catch (IOException ex) {
					;
				}
			}
			
			// The main menu slides in only while no detail page is open and panelOpening is false:
			// from -240 in steps of 48, it reaches 0 in five frames.
			if (!detailOpen && !panelOpening && menuSlide < 0) {
				menuSlide += 48 ;
			}
		} else {
			// Once closed, the menu slides out, and only when it is exactly back at -240 are its
			// images released. kjwIcons, dialogImages, frameTiles and statImages are not cleared.
			// Because genderImages is cleared, the next open reloads every set.
			if (menuSlide > -240) {
				menuSlide -= 48 ;
			} else {
				// menu has slid away: release its resources
				previewImages = null ;
				effectImages = null ;
				bannerImage = null ;
				introImages = null ;
				langIconOff = null ;
				bottomPanel = null ;
				jgMenuImage = null ;
				hudIcons = null ;
				genderImages = null ;
				arrowImages = null ;
			}
		}
		
		// All four cursor sprites animate every frame, even on frames where they are not drawn.
		cursorSprite.nextFrame() ;
		slotOneSprite.nextFrame() ;
		bottomLeftButton.nextFrame() ;
		bottomRightButton.nextFrame() ;
		int i;
		// Draws only while the main menu is at least partly on screen and its images are loaded.
		// Rows are 23 px apart starting at y 68, and the two sprites bracket the row at x 51 and x
		// 113.
		if (menuSlide != -240 && kjwIcons != null) {
			drawLargePanel( 29, 18 + menuSlide ) ;
			cursorSprite.setX( 51 ) ;
			cursorSprite.setY( 68 + menuMode * 23 + menuSlide ) ;
			slotOneSprite.setX( 113 ) ;
			slotOneSprite.setY( 68 + menuMode * 23 + menuSlide ) ;
			cursorSprite.paint( graphics ) ;
			slotOneSprite.paint( graphics ) ;
		}
		
		if (menuOpen && bannerImage != null) {
			// Ping-pongs bounce2. Starting from bounceDir 0 and bounce2 0, it drops to -1, flips,
			// climbs to 6 and flips again, so it stays within -1..6. The page arrows add and
			// subtract it so they pulse in and out.
			if (bounceDir == 1) {
				++bounce2 ;
				if (bounce2 > 5) {
					bounceDir = 0 ;
				}
			} else if (bounceDir == 0) {
				--bounce2 ;
				if (bounce2 < 0) {
					bounceDir = 1 ;
				}
			}
			
			// Detail pages stay drawn for as long as detailMode is true, including while they
			// slide out.
			if (detailMode) {
				if (menuMode == 1) {
					drawMediumPanel( 21, 18 + menuAngle ) ;
					drawSidePanel( 21 + menuAngle, 161 ) ;
					int j;
					// Equipped items are labelled in rows 23 px apart. Ids index introImages as id
					// - 1.
					for (i = 0; i < GameData.itemSlotCounts.length; ++i) {
						if (GameData.itemSlotCounts[i][0] != 0) {
							graphics.drawImage( introImages[GameData.itemSlotCounts[i][0] - 1], 94, 52 + menuAngle + i * 23, 17 ) ;
						}
					}
					
					// Sums each of the five itemStatTable columns over the equipped items; item
					// ids start at 23, so the table row is id - 23. Columns 0 and 1 then take
					// Player2's base values directly, and columns 2 to 4 add level growth.
					// Example: level 3, bonusLevel 1 adds 5*2 + 5*1 + 10 = 25 to stats[2]. While
					// buffTimer is positive, stats[3] and stats[4] each gain 20 more.
					int[] stats = new int[5] ;
					for (i = 0; i < stats.length; ++i) {
						for (j = 0; j < GameData.itemSlotCounts.length; ++j) {
							if (GameData.itemSlotCounts[j][0] != 0) {
								stats[i] += GameData.itemStatTable[GameData.itemSlotCounts[j][0] - 23][i] ;
							}
						}
					}
					
					int bonusA = 0 ;
					int bonusB = 0 ;
					if (Player2.buffTimer > 0) {
						bonusA = 20 ;
						bonusB = 20 ;
					}
					
					stats[0] = Player2.baseAttack ;
					stats[1] = Player2.baseDefense ;
					stats[2] += 5 * (Player2.level - 1) + 5 * Player2.bonusLevel + 10 ;
					stats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					stats[4] += 1 * (Player2.level - 1) + 1 + bonusB ;
					for (int k = 0; k < stats.length; ++k) {
						// Five values drawn 15 px apart from y 175, sliding with menuAngle.
						InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + k * 15, stats[k] ) ;
					}
					
					graphics.drawImage( InventoryHud.smallDigits[10], 97 + menuAngle, 220, 20 ) ;
					graphics.drawImage( InventoryHud.smallDigits[10], 97 + menuAngle, 234, 20 ) ;
					// Party panel for sub-page 1, positioned by panelOffsetB.
					drawTallPanel( 21, 18 + panelOffsetB ) ;
					for (int k = 0; k < GameData.partyIds.length; ++k) {
						if (GameData.partyIds[k] == 1) {
							graphics.drawImage( null, 80, 52 + panelOffsetB + k * 23, 17 ) ;
						}
					}
					
					// In equipMode the row at pendingChoice expands to show a keyIcons entry for
					// each equippedSlots value other than -1, spaced 20 px apart from x 60.
					if (equipMode) {
						graphics.drawImage( bottomPanel, 80, 47 + panelOffsetB + pendingChoice * 23, 17 ) ;
						for (int k = 0; k < GameData.equippedSlots.length; ++k) {
							if (GameData.equippedSlots[k] != -1) {
								graphics.drawImage( unnamed.GameCanvas.keyIcons[GameData.equippedSlots[k]], 60 + k * 20, 57 + pendingChoice * 23, 3 ) ;
							}
						}
						
						graphics.drawImage( InventoryHud.starImage, 60, 59 + pendingChoice * 23, 20 ) ;
						graphics.drawImage( InventoryHud.numberImages[0], 83, 59 + pendingChoice * 23, 20 ) ;
						graphics.drawImage( InventoryHud.alertImage, 101, 59 + pendingChoice * 23, 20 ) ;
					}
					
					// Outside equipMode, the cursor brackets the pendingChoice row. In equipMode,
					// a single cursor marks column cursorOffsetX, 21 px per column.
					if (!equipMode) {
						cursorSprite.setX( 48 ) ;
						cursorSprite.setY( 58 + pendingChoice * 23 + panelOffsetB ) ;
						slotOneSprite.setX( 112 ) ;
						slotOneSprite.setY( 58 + pendingChoice * 23 + panelOffsetB ) ;
						cursorSprite.paint( graphics ) ;
						slotOneSprite.paint( graphics ) ;
					} else {
						cursorSprite.setX( 60 + cursorOffsetX * 21 ) ;
						cursorSprite.setY( 58 + panelOffsetB + pendingChoice * 23 ) ;
						cursorSprite.paint( graphics ) ;
					}
					
					// panelOffsetC is doubled, so the same five 36-px steps move this panel from
					// -360 to 0.
					graphics.drawImage( jgMenuImage, 21, 18 + (panelOffsetC << 1), 20 ) ;
					// Both blocks index 1-based counters. If both flags are set, the isSaved
					// content draws on top.
					if (GameData.isBattle) {
						graphics.drawImage( genderImages[GameData.stage - 1], 101, 53 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( arrowImages[GameData.skillLevels[GameData.stage - 1]], 101, 76 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( InventoryHud.goldImage, 60, 141 + (panelOffsetC << 1), 20 ) ;
						graphics.drawImage( InventoryHud.plusImage, 71, 144 + (panelOffsetC << 1), 20 ) ;
						InventoryHud.drawSmallNumber( graphics, 80, 142 + (panelOffsetC << 1), GameData.ticks[GameData.stage - 1] ) ;
					}
					
					if (GameData.isSaved) {
						graphics.drawImage( genderImages[GameData.lives - 1], 101, 53 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( arrowImages[GameData.itemWeights[GameData.lives - 1]], 101, 76 + (panelOffsetC << 1), 17 ) ;
						// Reward per quest index lives - 1. Cases 0, 1, 3, 5 and 11 draw goldImage
						// with amounts 200, 500, 800, 1000 and 1200. The other cases draw a
						// propIcons entry with a multiply sign, a count and the introImages label
						// of the same index. Cases 8 and 10 list two items at y 140 and 195
						// instead of one at 165. Any other index draws nothing.
						switch (GameData.lives - 1) {
							case 0:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 200 ) ;
								break ;
							case 1:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 500 ) ;
								break ;
							case 2:
								graphics.drawImage( unnamed.GameCanvas.propIcons[8], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 2 ) ;
								graphics.drawImage( introImages[8], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 3:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 800 ) ;
								break ;
							case 4:
								graphics.drawImage( unnamed.GameCanvas.propIcons[9], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 2 ) ;
								graphics.drawImage( introImages[9], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 5:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 1000 ) ;
								break ;
							case 6:
								graphics.drawImage( unnamed.GameCanvas.propIcons[12], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[12], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 7:
								graphics.drawImage( unnamed.GameCanvas.propIcons[11], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[11], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 8:
								graphics.drawImage( unnamed.GameCanvas.propIcons[8], 50, 140 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 140 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 128 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[8], 75, 145 + (panelOffsetC << 1), 17 ) ;
								graphics.drawImage( unnamed.GameCanvas.propIcons[9], 50, 195 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 195 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 183 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[9], 75, 200 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 9:
								graphics.drawImage( unnamed.GameCanvas.propIcons[10], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[10], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 10:
								graphics.drawImage( unnamed.GameCanvas.propIcons[11], 50, 140 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 140 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 128 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[11], 75, 145 + (panelOffsetC << 1), 17 ) ;
								graphics.drawImage( unnamed.GameCanvas.propIcons[12], 50, 195 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 195 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 183 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( introImages[12], 75, 200 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 11:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 1200 ) ;
						}
					}
					
					// Page indicator "n/3" for the three sub-pages chosen by cursorSlot, flanked
					// by the bouncing arrows.
					graphics.drawImage( InventoryHud.arrowImages[0], 157 + bounce2, 247, 24 ) ;
					graphics.drawImage( InventoryHud.arrowImages[1], 210 - bounce2, 247, 20 ) ;
					graphics.drawImage( InventoryHud.slashImage, 179, 248, 20 ) ;
					InventoryHud.drawSmallNumberRight( graphics, 178, 248, cursorSlot + 1 ) ;
					InventoryHud.drawSmallNumber( graphics, 188, 248, 3 ) ;
				} else if (menuMode == 2) {
					// Two equipped skill slots. A nonzero value in counts[0] or counts[1] is
					// searched for in drops[0], and the matching position picks the skillIcons
					// entry. Both slots search drops[0].
					graphics.drawImage( langIconOff, 26 + menuAngle, 170, 20 ) ;
					int slot;
					if (GameData.counts[0] != 0) {
						for (i = 0; i < GameData.drops[0].length; ++i) {
							if (GameData.counts[0] == GameData.drops[0][i]) {
								graphics.drawImage( unnamed.GameCanvas.skillIcons[i], 42 + menuAngle, 187, 3 ) ;
							}
						}
					}
					
					if (GameData.counts[1] != 0) {
						for (i = 0; i < GameData.drops[0].length; ++i) {
							if (GameData.counts[1] == GameData.drops[0][i]) {
								graphics.drawImage( unnamed.GameCanvas.skillIcons[i], 75 + menuAngle, 187, 3 ) ;
							}
						}
					}
					
					graphics.drawImage( InventoryHud.numberImages[1], 48 + menuAngle, 192, 20 ) ;
					graphics.drawImage( InventoryHud.numberImages[3], 81 + menuAngle, 192, 20 ) ;
					// Draws the cards from rowOffsets[3], the leftmost, to rowOffsets[0]; the card
					// at rowOffsets[i - 1] shows grid row (4 - i) + cursorOffsetY. Example: with
					// cursorOffsetY 2, the leftmost card shows grid[2] and rowOffsets[0] shows
					// grid[5]. grid must therefore hold at least cursorOffsetY + 4 rows.
					for (i = rowOffsets.length; i > 0; --i) {
						graphics.drawImage( bannerImage, rowOffsets[i - 1], 212, 20 ) ;
						if (GameData.grid[rowOffsets.length - i + cursorOffsetY][0] != 0) {
							graphics.drawImage( unnamed.GameCanvas.propIcons[GameData.grid[rowOffsets.length - i + cursorOffsetY][0] - 1], rowOffsets[i - 1] + 27, 239, 3 ) ;
							// Entries in group 2 show levelImage and column 2 of the grid row; all
							// others show the quantity in column 1.
							if (InventoryHud.findGroupIndex( GameData.grid[slot = rowOffsets.length - i + cursorOffsetY][0] ) != 2) {
								InventoryHud.drawNumber( graphics, rowOffsets[i - 1] + 38, 248, GameData.grid[slot][1] ) ;
							} else {
								graphics.drawImage( levelImage, rowOffsets[i - 1] + 24, 248, 20 ) ;
								InventoryHud.drawNumberRight( graphics, rowOffsets[i - 1] + 43, 248, GameData.grid[slot][2] ) ;
							}
						}
					}
					
					graphics.drawImage( InventoryHud.arrowImages[0], 157 + bounce2 + menuAngle, 197, 24 ) ;
					graphics.drawImage( InventoryHud.arrowImages[1], 210 - bounce2 + menuAngle, 197, 20 ) ;
					graphics.drawImage( InventoryHud.slashImage, 179 + menuAngle, 198, 20 ) ;
					// Shows the absolute grid index out of grid.length, not the on-screen card
					// position.
					InventoryHud.drawSmallNumberRight( graphics, 178 + menuAngle, 198, cursorSlot + cursorOffsetY + 1 ) ;
					InventoryHud.drawSmallNumber( graphics, 188 + menuAngle, 198, GameData.grid.length ) ;
					if (!equipMode) {
						// Cards are 54 px wide from the leftmost card, and the four sprites form
						// the corners of the selected card at x +10 and +40, y 222 and 252.
						cursorSprite.setX( cursorSlot * 54 + rowOffsets[3] + 10 ) ;
						cursorSprite.setY( 222 ) ;
						slotOneSprite.setX( cursorSlot * 54 + rowOffsets[3] + 40 ) ;
						slotOneSprite.setY( 222 ) ;
						bottomLeftButton.setX( cursorSlot * 54 + rowOffsets[3] + 10 ) ;
						bottomLeftButton.setY( 252 ) ;
						bottomRightButton.setX( cursorSlot * 54 + rowOffsets[3] + 40 ) ;
						bottomRightButton.setY( 252 ) ;
						cursorSprite.paint( graphics ) ;
						slotOneSprite.paint( graphics ) ;
						bottomLeftButton.paint( graphics ) ;
						bottomRightButton.paint( graphics ) ;
					} else {
						// In equipMode the cursor sits on skill slot cursorOffsetX; the slots are
						// 34 px apart, matching the icons at 42 and 75 px.
						cursorSprite.setX( 43 + menuAngle + cursorOffsetX * 34 ) ;
						cursorSprite.setY( 187 ) ;
						cursorSprite.paint( graphics ) ;
					}
					
					// idle sprites wait a random delay before playing their flash
					for (slot = 0; slot < flashSprites.length; ++slot) {
						if (!spriteActive[slot]) {
							if (cooldowns[slot] <= 0) {
								// The unsigned shift clears the sign bit, so the remainder is
								// 0..49. Values under 40 start a flash at once; 40 to 49 wait that
								// many frames and then roll again. The rolled value stays in
								// cooldowns, so once a flash ends the sprite also waits that many
								// frames before the next roll.
								cooldowns[slot] = (unnamed.GameCanvas.random.nextInt() >>> 1) % 50 ;
								if (cooldowns[slot] < 40) {
									spriteActive[slot] = true ;
								}
							} else {
								--cooldowns[slot] ;
							}
						}
					}
					
					for (slot = 0; slot < flashSprites.length; ++slot) {
						// Each flash is centred on its card, at the same spot as the prop icon. It
						// advances while active and below frame 17 even on empty cards, but is
						// drawn only when the card holds an item.
						flashSprites[slot].setX( slot * 54 + rowOffsets[3] + 27 ) ;
						flashSprites[slot].setY( 239 ) ;
						if (spriteActive[slot] && flashSprites[slot].getFrame() < 17) {
							flashSprites[slot].nextFrame() ;
							if (GameData.grid[slot + cursorOffsetY][0] != 0) {
								flashSprites[slot].paint( graphics ) ;
							}
						}
						
						// Reaching step 17 ends the flash and hands the sprite back to the
						// cooldown loop above.
						if (flashSprites[slot].getFrame() == 17) {
							spriteActive[slot] = false ;
						}
					}
				} else if (menuMode == 3) {
					int j;
					// 240 / 2 - 99 is 21, the same x as the menuMode 1 page.
					drawMediumPanel( 240 / 2 - 99, 18 + menuAngle ) ;
					drawSidePanel( 240 / 2 - 99 + menuAngle, 161 ) ;
					for (i = 0; i < GameData.itemSlotCounts.length; ++i) {
						if (GameData.itemSlotCounts[i][0] != 0) {
							graphics.drawImage( introImages[GameData.itemSlotCounts[i][0] - 1], 94, 52 + menuAngle + i * 23, 17 ) ;
						}
					}
					
					// The candidate list is drawn only once panelOffsetB has left -180. It shows
					// at most three candidates starting at cursorOffsetY, so equipRows must hold
					// cursorOffsetY + count rows.
					if (panelOffsetB != -180) {
						drawSmallPanel( 240 / 2 - 92, 18 + panelOffsetB ) ;
						if (equipRows != null) {
							int count ;
							if (equipRows.length < 3) {
								count = equipRows.length ;
							} else {
								count = 3 ;
							}
							
							for (int k = 0; k < count; ++k) {
								graphics.drawImage( introImages[equipRows[cursorOffsetY + k][0] - 1], 81, 52 + panelOffsetB + k * 23, 17 ) ;
							}
						}
					}
					
					// stats holds item sums plus growth; baseStats holds growth only. Here column
					// 2 grows 2 per level, and column 4's growth is level - 1 below level 15 and
					// 15 from level 15 on. Example: level 20 with no buff gives stats[4] 15 + 1 =
					// 16 plus items.
					int[] stats = new int[5] ;
					int[] baseStats = new int[5] ;
					for (i = 0; i < stats.length; ++i) {
						for (j = 0; j < GameData.itemSlotCounts.length; ++j) {
							if (GameData.itemSlotCounts[j][0] != 0) {
								stats[i] += GameData.itemStatTable[GameData.itemSlotCounts[j][0] - 23][i] ;
							}
						}
					}
					
					int bonusA = 0 ;
					int bonusB = 0 ;
					if (Player2.buffTimer > 0) {
						bonusA = 20 ;
						bonusB = 20 ;
					}
					
					stats[0] += Player2.baseAttack ;
					stats[1] += Player2.baseDefense ;
					stats[2] += 2 * (Player2.level - 1) + 2 * Player2.bonusLevel + 10 ;
					stats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					stats[4] += 1 * (Player2.level < 15 ? Player2.level - 1 : 15) + 1 + bonusB ;
					baseStats[0] += Player2.baseAttack ;
					baseStats[1] += Player2.baseDefense ;
					baseStats[2] += 2 * (Player2.level - 1) + 2 * Player2.bonusLevel + 10 ;
					baseStats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					baseStats[4] += 1 * (Player2.level < 15 ? Player2.level - 1 : 15) + 1 + bonusB ;
					// Preview logic. Outside equipMode the totals are shown. In equipMode with a
					// nonzero candidate index, each row shows baseStats plus the candidate's
					// column. Index 0 shows the magnitude of the totals minus the selected slot's
					// item. If the slot is empty, a candidate's column is added to the current
					// totals.
					if (GameData.itemSlotCounts[cursorSlot][0] != 0) {
						for (int k = 0; k < 5; ++k) {
							if (!equipMode) {
								InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + k * 15, stats[k] ) ;
							} else {
								if (cursorOffsetX + cursorOffsetY != 0) {
									if (GameData.itemStatTable[GameData.itemSlotCounts[cursorSlot][0] - 23][k] < GameData.itemStatTable[equipRows[cursorOffsetX + cursorOffsetY][0] - 23][k]) {
										graphics.drawImage( null, 72 + menuAngle, 177 + k * 15, 20 ) ;
									} else if (GameData.itemStatTable[GameData.itemSlotCounts[cursorSlot][0] - 23][k] > GameData.itemStatTable[equipRows[cursorOffsetX + cursorOffsetY][0] - 23][k]) {
										graphics.drawImage( null, 72 + menuAngle, 177 + k * 15, 20 ) ;
									}
									
									InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + k * 15, baseStats[k] + GameData.itemStatTable[equipRows[cursorOffsetX + cursorOffsetY][0] - 23][k] ) ;
								} else {
									graphics.drawImage( null, 72 + menuAngle, 177 + k * 15, 20 ) ;
									InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + k * 15, Math.abs( stats[k] - GameData.itemStatTable[GameData.itemSlotCounts[cursorSlot][0] - 23][k] ) ) ;
								}
							}
						}
					} else {
						for (j = 0; j < 5; ++j) {
							if (!equipMode) {
								InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + j * 15, stats[j] ) ;
							} else {
								graphics.drawImage( null, 72 + menuAngle, 177 + j * 15, 20 ) ;
								if (cursorOffsetX + cursorOffsetY != 0) {
									InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + j * 15, stats[j] + GameData.itemStatTable[equipRows[cursorOffsetX + cursorOffsetY][0] - 23][j] ) ;
								} else {
									InventoryHud.drawSmallNumber( graphics, 81 + menuAngle, 175 + j * 15, stats[j] ) ;
								}
							}
						}
					}
					
					graphics.drawImage( InventoryHud.smallDigits[10], 99 + menuAngle, 220, 20 ) ;
					graphics.drawImage( InventoryHud.smallDigits[10], 99 + menuAngle, 235, 20 ) ;
					// Outside equipMode the cursor brackets the selected slot row on the menuAngle
					// panel; in equipMode it brackets candidate row cursorOffsetX on the
					// panelOffsetB list.
					if (!equipMode) {
						cursorSprite.setX( 66 ) ;
						cursorSprite.setY( 58 + cursorSlot * 23 + menuAngle ) ;
						slotOneSprite.setX( 124 ) ;
						slotOneSprite.setY( 58 + cursorSlot * 23 + menuAngle ) ;
						cursorSprite.paint( graphics ) ;
						slotOneSprite.paint( graphics ) ;
					} else {
						cursorSprite.setX( 45 ) ;
						cursorSprite.setY( 58 + cursorOffsetX * 23 + panelOffsetB ) ;
						slotOneSprite.setX( 115 ) ;
						slotOneSprite.setY( 58 + cursorOffsetX * 23 + panelOffsetB ) ;
						cursorSprite.paint( graphics ) ;
						slotOneSprite.paint( graphics ) ;
					}
				}
			}
			
			// Closing a page: card 0 slides left first, and each following card moves only once
			// the card before it is left of 0, giving a staggered exit. menuAngle returns to -180,
			// and only then does detailMode turn false, so the page stays drawn until it is
			// off-screen.
			if (!detailOpen) {
				if (rowOffsets[0] > -96) {
					rowOffsets[0] -= 54 ;
				}
				
				for (i = 1; i < rowOffsets.length; ++i) {
					if (rowOffsets[i - 1] < 0 && rowOffsets[i] > -96) {
						rowOffsets[i] -= 54 ;
					}
				}
				
				if (menuAngle > -180) {
					menuAngle -= 36 ;
				} else {
					detailMode = false ;
				}
			} else if (detailOpen) {
				// Opening a page: the main menu slides out at 48 per frame while the chosen panels
				// slide in.
				if (menuSlide > -240) {
					menuSlide -= 48 ;
				}
				
				if (menuMode == 1) {
					// cursorSlot decides which of the three panels comes in (0: menuAngle, 1:
					// panelOffsetB, 2: panelOffsetC) while the other two go out, so moving the
					// cursor swaps panels through animation.
					switch (cursorSlot) {
						case 0:
							if (menuAngle < 0) {
								menuAngle += 36 ;
							}
							
							if (panelOffsetB > -180) {
								panelOffsetB -= 36 ;
							}
							
							if (panelOffsetC > -180) {
								panelOffsetC -= 36 ;
							}
							break ;
						case 1:
							if (panelOffsetB < 0) {
								panelOffsetB += 36 ;
							}
							
							if (menuAngle > -180) {
								menuAngle -= 36 ;
							}
							
							if (panelOffsetC > -180) {
								panelOffsetC -= 36 ;
							}
							break ;
						case 2:
							if (panelOffsetC < 0) {
								panelOffsetC += 36 ;
							}
							
							if (menuAngle > -180) {
								menuAngle -= 36 ;
							}
							
							if (panelOffsetB > -180) {
								panelOffsetB -= 36 ;
							}
					}
				} else if (menuMode == 2) {
					// Cards slide right 54 px per frame. Card i stops at 174 - i*54 and starts
					// only once card i-1 is past x 48, so they end at 174, 120, 66 and 12. Card 1
					// starts on the frame card 0 reaches 66.
					if (rowOffsets[0] < 174) {
						rowOffsets[0] += 54 ;
					}
					
					for (i = 1; i < rowOffsets.length; ++i) {
						if (rowOffsets[i - 1] > 48 && rowOffsets[i] < 174 - i * 54) {
							rowOffsets[i] += 54 ;
						}
					}
					
					if (menuAngle < 0) {
						menuAngle += 36 ;
					}
				} else if (menuMode == 3) {
					// Entering equipMode slides the candidate list in through panelOffsetB while
					// the menuAngle page stays put. Leaving it slides the list out and brings the
					// page back if it had moved.
					if (!equipMode) {
						if (menuAngle < 0) {
							menuAngle += 36 ;
						}
						
						if (panelOffsetB > -180) {
							panelOffsetB -= 36 ;
						}
					} else if (panelOffsetB < 0) {
						panelOffsetB += 36 ;
					}
				}
			}
		}
	}
}
