/*
 * Runs every menu-side screen of the game on one full-screen canvas, using the shared static
 * screen number in HollyhooterVollerballCup_N60 as a state machine. paint draws whichever screen
 * that number names, and several screens (loading bars, cup pictures, returns from the game) move
 * it on by themselves as paints repeat. keyPressed and handleSelect read the same number to move
 * selections or jump to another screen, often swapping the displayed canvas to the game, name,
 * score form or global score canvas. Images are freed before the game canvas runs and reloaded
 * when control comes back, so the two canvases never hold their artwork at once.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {

    /**
     * Fills every menu table and loads all menu images up front; a missing image is only printed,
     * leaving that field null, and later drawImage calls on it would then fail.
     */
    public MenuCanvas(HollyhooterVollerballCup_N60 midlet) {
        loadProgress = 0;
        canContinue = false;
        // Six slots: 0 to 4 are the stored top five, and 5 holds the current player's result,
        // written before name entry.
        scores = new int[] {
            0, 0, 0, 0, 0, 0
        };
        // A chosen entry's index plus 20 becomes the next screen, so entry order must match
        // screens 20 to 26. Entry 0 is relabelled "Continue" or "Play Again" and entry 2 flips
        // between "Sound On" and "Sound Off"; those labels are what later code compares against.
        mainMenuItems = new String[] {
            "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Reefsoft", "Exit"
        };
        // All nine cups are drawn, but up and down keys only reach indexes 0 to cupCount.
        cupNames = new String[] {
            "A Size Cup", "B Size Cup", "C Size Cup", "D Size Cup", "DD Size Cup", "E Size Cup", "F Size Cup", "G Size Cup", "H Size Cup"
        };
        pauseMenuItems = new String[] {
            "Continue", "New Game", "Main Menu", "Exit"
        };
        mainMenuIndex = 0;
        pauseMenuIndex = 0;
        // Index i here is also the row index into countries, so the letter shown and the country
        // list stay in step.
        alphabet = new String[] {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
            "u", "v", "w", "x", "y", "z"
        };
        letterIndex = 0;
        countryIndex = 0;
        this.midlet = midlet;
        // One row per letter of alphabet, 26 in all, each ending in "other"; rows for letters
        // without countries hold only "other".
        countries = new String[][] {
            new String[] {
                "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
            }, new String[] {
                "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
            }, new String[] {
                "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
            }, new String[] {
                "Denmark", "other"
            }, new String[] {
                "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
            }, new String[] {
                "Finland", "France", "other"
            }, new String[] {
                "Germany", "Ghana", "Greece", "other"
            }, new String[] {
                "Hong Kong", "Hungary", "other"
            }, new String[] {
                "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
            }, new String[] {
                "Jamaica", "Japan", "Jordan", "other"
            }, new String[] {
                "Kazakhstan", "Kenya", "Kuwait", "other"
            }, new String[] {
                "Latvia", "Lebanon", "Libya", "Lithuania", "other"
            }, new String[] {
                "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
            }, new String[] {
                "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
            }, new String[] {
                "Oman", "other"
            }, new String[] {
                "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
            }, new String[] {
                "Qatar", "other"
            }, new String[] {
                "Romania", "Russia", "other"
            }, new String[] {
                "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", 
                "Syria", "other"
            }, new String[] {
                "Taiwan", "Tanzania", "Thailand", "Turkey", "other"
            }, new String[] {
                "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
            }, new String[] {
                "Venezuela", "Vietnam", "other"
            }, new String[] {
                "other"
            }, new String[] {
                "other"
            }, new String[] {
                "Yemen", "other"
            }, new String[] {
                "Zambia", "Zimbabwe", "other"
            }
        };
        // intro and loading images are loaded only here; reloadImages skips them, so the loading
        // screen can only run before the first release.
        try
        {
            menuBackground = Image.createImage("/menu.png");
            introImage = Image.createImage("/intro.png");
            loadingImage = Image.createImage("/loading.gif");
            panelImage = Image.createImage("/p.png");
            buttonSelected = Image.createImage("/btn2.png");
            buttonNormal = Image.createImage("/btn1.png");
            arrowImage = Image.createImage("/btn0.png");
            titleImage = Image.createImage("/mtitle.png");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Drops every menu image and asks for a collection, freeing memory before the game canvas
     * loads its own artwork.
     */
    public final void releaseImages()
    {
        menuBackground = null;
        introImage = null;
        loadingImage = null;
        panelImage = null;
        buttonSelected = null;
        buttonNormal = null;
        arrowImage = null;
        titleImage = null;
        System.gc();
    }

    /**
     * Frees the game canvas images first, then loads the menu artwork back; introImage is left for
     * the caller, which loads a result picture into it when needed.
     */
    private void reloadImages()
    {
        midlet.gameCanvas.releaseImages();
        try
        {
            menuBackground = Image.createImage("/menu.png");
            panelImage = Image.createImage("/p.png");
            buttonSelected = Image.createImage("/btn2.png");
            buttonNormal = Image.createImage("/btn1.png");
            arrowImage = Image.createImage("/btn0.png");
            titleImage = Image.createImage("/mtitle.png");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Called once per repaint; several cases change the screen number or the current Displayable,
     * so the next paint shows a different screen.
     */
    public final void paint(Graphics g)
    {
        g.setFont(midlet.font);
        g.setColor(0, 0, 0);
        // Clears a fixed 250 by 250 area before each screen fills its own background.
        g.fillRect(0, 0, 250, 250);
        switch(HollyhooterVollerballCup_N60.screen)
        {
        case 0: // loading screen
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, 3);
            g.setColor(255, 255, 255);
            g.fillRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
            g.setColor(255, 0, 0);
            // Five pixels per paint across a 120-pixel bar, so the bar fills after 24 paints and
            // then picks the next screen from cupState.phase.
            loadProgress += 5;
            g.fillRect(midlet.width / 2 - 60, midlet.height - 20, loadProgress, 10);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
            if(loadProgress >= 120)
            {
                loadProgress = 0;
                // Phase 0 goes to the intro screen, phase 1 to the cup picture screen; any other
                // phase leaves screen 0 showing with the bar restarting from empty.
                switch(midlet.cupState.phase)
                {
                case 0:
                    HollyhooterVollerballCup_N60.screen = 1;
                    break;

                case 1:
                    HollyhooterVollerballCup_N60.screen = 8888;
                    break;

                default:
                    break;
                }
                break;
            }
            break;

        case 1: // intro screen
            try
            {
                // Called on every paint of the intro; any failure from the player is ignored so
                // the intro still draws.
                midlet.music.start();
            }
            catch(Exception _ex) { }
            g.drawImage(introImage, midlet.width / 2, 0, 17);
            break;

        case 2: // main menu
            g.setColor(0, 153, 204); // the colour of the background
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            // Buttons are stacked 20 pixels apart from y = 55; the selected one uses the
            // highlighted image plus an arrow.
            for(int i = 0; i < mainMenuItems.length; i++)
                if(i == mainMenuIndex)
                {
                    g.drawImage(buttonSelected, midlet.width / 2, 55 + i * 20, 17);
                    TextPainter.draw(g, mainMenuItems[i], midlet.width / 2, 55 + i * 20 + 6, 20, 0, TextPainter.normalFont);
                    // Arrow x is the button's left edge plus a quarter of the arrow width, centred
                    // vertically on the button (anchor 3).
                    g.drawImage(arrowImage, (midlet.width / 2 - buttonSelected.getWidth() / 2) + arrowImage.getWidth() / 4, 55 + i * 20 + buttonSelected.getHeight() / 2, 3);
                } else
                {
                    g.drawImage(buttonNormal, midlet.width / 2, 55 + i * 20, 17);
                    TextPainter.draw(g, mainMenuItems[i], midlet.width / 2, 55 + i * 20 + 6, 20, 0, TextPainter.normalFont);
                }

            break;

        case 3: // the cup list choices (e.g. a size, b size, c size, etc.)
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            // Same layout as the main menu but starting at y = 16 and without the title.
            for(int i = 0; i < cupNames.length; i++)
                if(i != cupIndex)
                {
                    g.drawImage(buttonNormal, midlet.width / 2, 16 + i * 20, 17);
                    TextPainter.draw(g, cupNames[i], midlet.width / 2, 16 + i * 20 + 6, 20, 0, TextPainter.normalFont);
                } else
                {
                    g.drawImage(buttonSelected, midlet.width / 2, 16 + i * 20, 17);
                    TextPainter.draw(g, cupNames[i], midlet.width / 2, 16 + i * 20 + 6, 20, 0, TextPainter.normalFont);
                    g.drawImage(arrowImage, (midlet.width / 2 - buttonSelected.getWidth() / 2) + arrowImage.getWidth() / 4, 16 + i * 20 + buttonSelected.getHeight() / 2, 3);
                }

            break;

        case 9: // result picture loaded from /gf.png
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            // introImage here is the result picture that screen 17 or 18 loaded into it, not the
            // intro artwork.
            g.drawImage(introImage, midlet.width / 2, midlet.height / 2, 3);
            break;

        case 10: // result picture loaded from /gs.png
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(introImage, midlet.width / 2, midlet.height / 2, 3);
            break;

        case 13: // submit your score page
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            String textArray13[] = {
                "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"
            };
            textLines = textArray13;
            // The whole seven-line text fits one page of seven lines, so no page markers are
            // drawn.
            drawPagedText(g, textArray13, 65, 7);
            TextPainter.draw(g, "No(#)", midlet.width - 25, midlet.height - 15, 20);
            TextPainter.draw(g, "Yes(*)", 35, midlet.height - 15, 20);
            break;

        case 15: // back from the game to the pause menu
            // Screens 15 to 18 are only entered on return from the game: each reloads menu images,
            // sets the label of menu entry 0, picks the screen to show next and makes this canvas
            // current again.
            drawLoading(g);
            reloadImages();
            // "Continue" plus canContinue makes the main menu and screen 20 send the player
            // straight back into the running game.
            mainMenuItems[0] = "Continue";
            canContinue = true;
            pauseMenuIndex = 0;
            HollyhooterVollerballCup_N60.screen = 100;
            nextScreen = 0;
            // Sets this canvas current again; it then paints screen 100, the pause menu.
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 16: // back from the game to the submit score page
            drawLoading(g);
            reloadImages();
            // "Play Again" makes main menu entry 0 restart through screen 20 or 88888 instead of
            // stepping to the game intro.
            mainMenuItems[0] = "Play Again";
            HollyhooterVollerballCup_N60.screen = 13;
            nextScreen = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 17: // back from the game, showing /gf.png
            reloadImages();
            try
            {
                // Replaces the intro artwork with the result picture that screen 9 then draws
                // centred.
                introImage = Image.createImage("/gf.png");
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            drawLoading(g);
            mainMenuItems[0] = "Play Again";
            nextScreen = 0;
            HollyhooterVollerballCup_N60.screen = 9;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 18: // back from the game, showing /gs.png
            drawLoading(g);
            reloadImages();
            try
            {
                introImage = Image.createImage("/gs.png");
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            mainMenuItems[0] = "Play Again";
            nextScreen = 0;
            HollyhooterVollerballCup_N60.screen = 10;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 20: // game introduction text, or straight back to the game when continuing
            // With a paused game (canContinue) this screen never draws; it hands straight back to
            // the game canvas with nextScreen set to 2.
            if(!canContinue)
            {
                g.setColor(0, 153, 204);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.drawImage(menuBackground, midlet.width / 2, 0, 17);
                g.drawImage(titleImage, midlet.width / 2, 7, 17);
                String textArray20[] = {
                    "Holly Hooters", "Volleyball Cup,", "the only beach", "volleyball championship", "where the cup gets", "bigger the better you", "get. Play against", "Holly Hooter in a game", "that's sure to", "knocker you out"
                };
                textLines = textArray20;
                drawPagedText(g, textArray20, 60, 4);
                if(pageIndex == 3)
                    g.drawImage(panelImage, midlet.width / 2, midlet.height - 4, 33);
            } else
            {
                nextScreen = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
            }
            break;

        case 21: // instructions
            String textArray21[] = {
                "Move joystick left ", "/ 4 to move left,", "joystick right ", "/ 6 to move right,", "press joystick / 5", "to throw in air and", "press joystick / 5", "to serve and jump"
            };
            textLines = textArray21;
            g.setColor(0, 153, 204); // the colour of the background
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            drawPagedText(g, textArray21, 80, 10);
            TextPainter.draw(g, "Instructions", midlet.width / 2, 60, 20, 0, TextPainter.normalFont);
            break;

        case 23: // top scores
            // Draws only when nextScreen is 0; with any other value the screen stays black.
            if(nextScreen == 0)
            {
                g.setColor(0, 153, 204);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.drawImage(menuBackground, midlet.width / 2, 0, 17);
                g.drawImage(titleImage, midlet.width / 2, 7, 17);
                int top = 95;
                TextPainter.draw(g, "Top score", midlet.width / 2, 60, 20, 0, TextPainter.normalFont);
                TextPainter.draw(g, "Top 5", 10, 80, 0);
                TextPainter.draw(g, "Name", 55, 80, 0);
                TextPainter.draw(g, "Score", 125, 80, 0);
                // Shows five rows, slots 0 to 4; slot 5, the current player's entry, is not
                // listed.
                for(int i = 0; i < scores.length - 1; i++)
                {
                    g.setColor(255, 255, 255);
                    g.drawLine(10, top - 3, midlet.width - 10, top - 3);
                    TextPainter.draw(g, "" + (i + 1), 13, top + 4, 0);
                    TextPainter.draw(g, playerNames[i], 55, top + 4, 0);
                    TextPainter.draw(g, "" + scores[i], 125, top + 4, 0);
                    top += 20;
                }

                break;
            }
            break;

        case 24: // global scorecard
            String textArray24[] = {
                "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"
            };
            textLines = textArray24;
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            drawPagedText(g, textArray24, 85, 6);
            TextPainter.draw(g, "Global Scorecard", midlet.width / 2, 60, 20, 0, TextPainter.normalFont);
            TextPainter.draw(g, "Back", midlet.width - 25, midlet.height - 15, 20);
            TextPainter.draw(g, "Continue", 35, midlet.height - 15, 20);
            break;

        case 25: // about screen
            String textArray25[] = {
                "Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.reefsoft.example.", "What are you waiting for?", "Get Hooked!"
            };
            textLines = textArray25;
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            TextPainter.draw(g, "About Reefsoft", midlet.width / 2, 60, 20, 0, TextPainter.normalFont);
            drawPagedText(g, textArray25, 80, 9);
            break;

        case 26: // exit game
            // Frees cupState, then ends the MIDlet; reached from main menu entry 6 or pause menu
            // entry 3.
            midlet.cupState.release();
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            break;

        case 100: // pause menu
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            for(int i = 0; i < pauseMenuItems.length; i++)
                if(i == pauseMenuIndex)
                {
                    // Pause buttons are 31 pixels apart starting at a quarter of the height plus
                    // 14; the label sits 6 pixels below the button top.
                    g.drawImage(buttonSelected, midlet.width / 2, midlet.height / 4 - 6 + i * 31 + 20, 17);
                    TextPainter.draw(g, pauseMenuItems[i], midlet.width / 2, midlet.height / 4 + i * 31 + 20, 20, 0, TextPainter.normalFont);
                    g.drawImage(arrowImage, (midlet.width / 2 - buttonSelected.getWidth() / 2) + arrowImage.getWidth() / 4, midlet.height / 4 - 6 + i * 31 + 20 + buttonSelected.getHeight() / 2, 3);
                } else
                {
                    g.drawImage(buttonNormal, midlet.width / 2, midlet.height / 4 - 6 + i * 31 + 20, 17);
                    TextPainter.draw(g, pauseMenuItems[i], midlet.width / 2, midlet.height / 4 + i * 31 + 20, 20, 0, TextPainter.normalFont);
                }

            break;

        case 88888: // cup picture, then the game introduction text
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.width, midlet.height);
            // Shows the cup picture for the same 24 paints as the loading bar, then moves on to
            // the game introduction.
            g.drawImage(midlet.cupState.cupImage, midlet.width / 2, midlet.height / 2, 3);
            loadProgress += 5;
            if(loadProgress >= 120)
            {
                loadProgress = 0;
                HollyhooterVollerballCup_N60.screen = 20;
                // Counts one cup each time this picture screen completes.
                midlet.cupState.cupsWon++;
            }
            break;

        case 8888: // cup picture, then the intro screen
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(midlet.cupState.cupImage, midlet.width / 2, midlet.height / 2, 3);
            loadProgress += 5;
            if(loadProgress >= 120)
            {
                loadProgress = 0;
                HollyhooterVollerballCup_N60.screen = 1;
                midlet.cupState.cupsWon++;
            }
            break;

        case 910: // scorecard
            g.setColor(0, 153, 204);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBackground, midlet.width / 2, 0, 17);
            g.drawImage(titleImage, midlet.width / 2, 7, 17);
            g.drawImage(buttonSelected, midlet.width / 2, 50, 17);
            g.drawImage(arrowImage, (midlet.width / 2 - buttonSelected.getWidth() / 2) + arrowImage.getWidth() / 4, 50 + buttonSelected.getHeight() / 2, 3);
            TextPainter.draw(g, "scorecard", midlet.width / 2, 56, 20, 0, TextPainter.normalFont);
            // Shows won and lost game counts and the game canvas win percentage.
            TextPainter.draw(g, "Total game won: " + midlet.gamesWon, midlet.width / 2, midlet.height / 2 - 5, 20);
            TextPainter.draw(g, "Total game lost: " + midlet.gamesLost, midlet.width / 2, midlet.height / 2 + 5, 20);
            TextPainter.draw(g, "success rate: " + midlet.gameCanvas.winPercent + "%", midlet.width / 2, midlet.height / 2 + 15, 20);
            break;

        case 99999: // country list
            g.setColor(0, 0, 0);
            // Clears a fixed 240 by 320 area, wider than the 250-pixel clear at the top of paint.
            g.fillRect(0, 0, 240, 320);
            TextPainter.draw(g, "select your country", midlet.width / 2, 10, 20, 0, TextPainter.highlightFont);
            TextPainter.draw(g, "{", 10, 30, 20, 0, TextPainter.highlightFont);
            TextPainter.draw(g, "}", midlet.width - 9, 30, 20, 0, TextPainter.highlightFont);
            // at most 15 letters are shown; past the 15th the row scrolls
            for(int slot = 0; slot < 15; slot++)
                if(letterIndex < 15)
                {
                    // Letters sit 10 pixels apart from x = 18. Below index 15 the first fifteen
                    // letters show and the chosen one is highlighted in place; from 15 on the row
                    // shifts so the chosen letter is always the last slot. Example: letterIndex
                    // 20 draws alphabet[6] to alphabet[20], with alphabet[20] highlighted at slot
                    // 14.
                    if(slot == letterIndex)
                        TextPainter.draw(g, alphabet[slot], 18 + slot * 10, 30, 20, 0, TextPainter.highlightFont);
                    else
                        TextPainter.draw(g, alphabet[slot], 18 + slot * 10, 30, 20, 0, TextPainter.normalFont);
                } else
                if(slot == 14)
                    TextPainter.draw(g, alphabet[slot + (letterIndex - 14)], 18 + slot * 10, 30, 20, 0, TextPainter.highlightFont);
                else
                    TextPainter.draw(g, alphabet[slot + (letterIndex - 14)], 18 + slot * 10, 30, 20, 0, TextPainter.normalFont);

            // Lists the countries for the chosen letter 10 pixels apart from y = 50, highlighting
            // countryIndex.
            for(int i = 0; i < countries[letterIndex].length; i++)
                if(i == countryIndex)
                    TextPainter.draw(g, countries[letterIndex][i], midlet.width / 2, 50 + i * 10, 20, 0, TextPainter.highlightFont);
                else
                    TextPainter.draw(g, countries[letterIndex][i], midlet.width / 2, 50 + i * 10, 20, 0, TextPainter.normalFont);

            // Anchor 33 puts the panel's bottom centre 4 pixels above the screen bottom.
            g.drawImage(panelImage, midlet.width / 2, midlet.height - 4, 33);
            break;

        case 999: // loading
            drawLoading(g);
            break;

        default:
            break;
        }
    }

    /**
     * Exposes repaint to other classes so they can ask for a paint of the current screen.
     */
    public final void requestRepaint()
    {
        repaint();
    }

    /**
     * Each case pairs a negative key code with a digit key; the up and down arrows also page text
     * before falling through to the digit handlers. Keys only change state here; the next paint
     * shows the result.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
        case KEY_POUND:
            // -7 is FullCanvas's right soft key; on screen 13 it is the "No(#)" choice drawn on
            // the right.
            if(HollyhooterVollerballCup_N60.screen == 24)
            {
                HollyhooterVollerballCup_N60.screen = 2;
                return;
            }
            if(HollyhooterVollerballCup_N60.screen == 13)
            {
                wantsSubmit = false;
                // Slot 5 takes the current result even when the player declines. Example: top five
                // 50, 40, 30, 20, 10 and a result of 5 returns to the main menu; a result of 15
                // beats slot 4, so the name canvas still opens.
                scores[5] = midlet.gameCanvas.winPercent;
                // below every top five score: no name entry
                if(midlet.gameCanvas.winPercent < scores[0] && midlet.gameCanvas.winPercent < scores[1] && midlet.gameCanvas.winPercent < scores[2] && midlet.gameCanvas.winPercent < scores[3] && midlet.gameCanvas.winPercent < scores[4])
                {
                    HollyhooterVollerballCup_N60.screen = 2;
                    midlet.display.setCurrent(midlet.menuCanvas);
                } else
                {
                    midlet.display.setCurrent(midlet.nameCanvas);
                }
            }
            return;

        case -6:
        case KEY_STAR:
            // -6 is FullCanvas's left soft key; on screen 13 it is "Yes(*)". wantsSubmit
            // records the choice for the country screen to act on later.
            if(HollyhooterVollerballCup_N60.screen == 11)
            {
                wantsSubmit = true;
                midlet.display.setCurrent(midlet.scoreForm);
            } else
            if(HollyhooterVollerballCup_N60.screen == 13)
            {
                wantsSubmit = true;
                midlet.display.setCurrent(midlet.nameCanvas);
            }
            // Screens 7, 10, 11 and 13 never reach handleSelect from this key, so screens 11 and
            // 13 only perform the canvas switch above.
            if(HollyhooterVollerballCup_N60.screen != 10 && HollyhooterVollerballCup_N60.screen != 7 && HollyhooterVollerballCup_N60.screen != 13 && HollyhooterVollerballCup_N60.screen != 11)
                handleSelect();
            return;

        case -5:
        case KEY_NUM5:
            // While inputLocked is true, select and all navigation keys do nothing; the soft keys
            // are not checked against it.
            if(!inputLocked)
            {
                if(HollyhooterVollerballCup_N60.screen != 10 && HollyhooterVollerballCup_N60.screen != 7 && HollyhooterVollerballCup_N60.screen != 13 && HollyhooterVollerballCup_N60.screen != 11 && HollyhooterVollerballCup_N60.screen != 9)
                {
                    handleSelect();
                } else
                if(HollyhooterVollerballCup_N60.screen == 10)
                {
                    HollyhooterVollerballCup_N60.screen = 910;
                    midlet.display.setCurrent(midlet.menuCanvas);
                } else
                if(HollyhooterVollerballCup_N60.screen == 9)
                {
                    HollyhooterVollerballCup_N60.screen = 910;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
            }
            return;

        case -4:
        case KEY_NUM6:
            if(!inputLocked)
            {
                // Right steps through the 26 letters and wraps from 25 back to 0; left wraps from
                // 0 to 25.
                if(HollyhooterVollerballCup_N60.screen == 99999)
                    letterIndex = letterIndex < 25 ? letterIndex + 1 : 0;
                // Resets the country choice on every left or right press, on any screen, so the
                // index always starts inside the new letter's list.
                countryIndex = 0;
            }
            return;

        case -3:
        case KEY_NUM4:
            if(!inputLocked)
            {
                if(HollyhooterVollerballCup_N60.screen == 99999)
                    letterIndex = letterIndex > 0 ? letterIndex - 1 : letterIndex + 25;
                countryIndex = 0;
            }
            return;

        case -1:
            // On the paged text screens the up arrow turns back a page, then falls into the '2'
            // handler below.
            if(HollyhooterVollerballCup_N60.screen == 25 || HollyhooterVollerballCup_N60.screen == 21 || HollyhooterVollerballCup_N60.screen == 20)
                pageIndex--;
            // fall through

        case KEY_NUM2:
            // Up wraps from the top to the last item; for the cup list that last index is
            // cupCount, so with cupCount 3 up from cup 0 lands on index 3.
            if(!inputLocked)
            {
                if(HollyhooterVollerballCup_N60.screen == 2) // in the main menu
                    mainMenuIndex = mainMenuIndex > 0 ? mainMenuIndex - 1 : mainMenuIndex + (mainMenuItems.length - 1);
                else
                if(HollyhooterVollerballCup_N60.screen == 3)
                    cupIndex = cupIndex > 0 ? cupIndex - 1 : cupIndex + cupCount;
                else
                if(HollyhooterVollerballCup_N60.screen == 100) // in the pause menu
                    pauseMenuIndex = pauseMenuIndex > 0 ? pauseMenuIndex - 1 : pauseMenuIndex + (pauseMenuItems.length - 1);
                else
                if(HollyhooterVollerballCup_N60.screen == 99999)
                {
                    countryIndex = countryIndex > 0 ? countryIndex - 1 : countryIndex + (countries[letterIndex].length - 1);
                }
            }
            return;

        case -2:
            switch(HollyhooterVollerballCup_N60.screen)
            {
            case 20:
            case 21: // instructions
            case 25:
                // Down pages forward on screens 20, 21 and 25, then falls into the '8' handler;
                // drawPagedText clamps pageIndex to the real page count.
                pageIndex++;
                break;

            default:
                break;
            }
            // fall through

        case KEY_NUM8:
            if(!inputLocked)
            {
                // Down wraps from the last item to 0; on the cup list the last reachable index is
                // cupCount.
                if(HollyhooterVollerballCup_N60.screen == 2)
                    mainMenuIndex = mainMenuIndex >= mainMenuItems.length - 1 ? 0 : mainMenuIndex + 1;
                else
                if(HollyhooterVollerballCup_N60.screen == 3)
                    cupIndex = cupIndex >= cupCount ? 0 : cupIndex + 1;
                else
                if(HollyhooterVollerballCup_N60.screen == 100)
                    pauseMenuIndex = pauseMenuIndex >= pauseMenuItems.length - 1 ? 0 : pauseMenuIndex + 1;
                else
                if(HollyhooterVollerballCup_N60.screen == 99999)
                {
                    countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
                }
            }
            return;

        default:
            return;
        }
    }

    /**
     * Acts on the select key for the current screen, mostly by setting the next screen number and
     * the current Displayable. Always ends by resetting pageIndex and cupIndex, so text starts at
     * page one and the cup list at the first cup next time.
     */
    private void handleSelect()
    {
        if(HollyhooterVollerballCup_N60.screen == 1 || HollyhooterVollerballCup_N60.screen == 23 || HollyhooterVollerballCup_N60.screen == 21 || HollyhooterVollerballCup_N60.screen == 25)
        {
            HollyhooterVollerballCup_N60.screen = 2;
        } else
        if(HollyhooterVollerballCup_N60.screen == 2 && mainMenuIndex == 2)
        {
            // The entry's label is the sound state: its text decides whether music stops or
            // starts, and soundMuted is set to match.
            if(mainMenuItems[2].equals("Sound On"))
            {
                mainMenuItems[2] = "Sound Off";
                midlet.soundMuted = 1;
                try
                {
                    midlet.music.stop();
                }
                catch(Exception _ex) { }
            } else
            if(mainMenuItems[2].equals("Sound Off"))
            {
                mainMenuItems[2] = "Sound On";
                midlet.soundMuted = 0;
                try
                {
                    midlet.music.start();
                }
                catch(Exception _ex) { }
            }
        } else
        if(HollyhooterVollerballCup_N60.screen == 2)
        {
            // Restart path after a finished game: phase 1 shows the cup picture first (88888), any
            // other phase goes straight to the game introduction.
            if(mainMenuItems[0].equals("Play Again") && mainMenuIndex == 0)
            {
                canContinue = false;
                if(midlet.cupState.phase == 1)
                    HollyhooterVollerballCup_N60.screen = 88888;
                else
                    HollyhooterVollerballCup_N60.screen = 20;
            } else
            {
                // Index plus 20 picks the screen: 0 gives 20 (game introduction), 1 gives 21, 3
                // gives 23, 4 gives 24, 5 gives 25 and 6 gives 26, exit. Index 2 never reaches
                // here because the sound branch above catches it.
                HollyhooterVollerballCup_N60.screen = mainMenuIndex + 20;
                // When entry 0 reads "Continue", the screen chosen above is replaced by 999 and
                // play resumes on the game canvas after it reloads its images.
                if(mainMenuItems[0].equals("Continue") && mainMenuIndex == 0)
                {
                    HollyhooterVollerballCup_N60.screen = 999;
                    midlet.gameCanvas.loadImages();
                    nextScreen = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }
        } else
        if(HollyhooterVollerballCup_N60.screen == 100)
        {
            // Entries: 0 resumes the game, 1 starts a new game, 2 returns to the main menu, 3
            // exits through screen 26.
            switch(pauseMenuIndex)
            {
            case 0:
                HollyhooterVollerballCup_N60.screen = 999;
                nextScreen = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;

            case 1:
                canContinue = false;
                if(midlet.cupState.phase == 1)
                    HollyhooterVollerballCup_N60.screen = 88888;
                else
                    HollyhooterVollerballCup_N60.screen = 20;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 2:
                HollyhooterVollerballCup_N60.screen = 2;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 3:
                HollyhooterVollerballCup_N60.screen = 26;
                break;

            default:
                break;
            }
        } else
        if(HollyhooterVollerballCup_N60.screen == 20)
        {
            // Selecting on the game introduction opens the cup list.
            HollyhooterVollerballCup_N60.screen = 3;
            midlet.display.setCurrent(midlet.menuCanvas);
        } else
        if(HollyhooterVollerballCup_N60.screen == 24)
        {
            // Hands over to the global score canvas in mode 1; screen 12 is not drawn by this
            // canvas.
            HollyhooterVollerballCup_N60.screen = 12;
            midlet.globalScoreCanvas.mode = 1;
            midlet.display.setCurrent(midlet.globalScoreCanvas);
        } else
        if(HollyhooterVollerballCup_N60.screen == 3)
        {
            // Cup index n selects the matching speed setup and cupLevel n + 1; index 8 uses
            // setSpeed8Alt with level 9. Every case sets game state 2 before the game canvas is
            // shown.
            switch(cupIndex)
            {
            case 0:
                midlet.gameCanvas.setSpeed1();
                midlet.gameCanvas.cupLevel = 1;
                midlet.gameCanvas.state = 2;
                break;

            case 1:
                midlet.gameCanvas.setSpeed2();
                midlet.gameCanvas.cupLevel = 2;
                midlet.gameCanvas.state = 2;
                break;

            case 2:
                midlet.gameCanvas.setSpeed3();
                midlet.gameCanvas.cupLevel = 3;
                midlet.gameCanvas.state = 2;
                break;

            case 3:
                midlet.gameCanvas.setSpeed4();
                midlet.gameCanvas.cupLevel = 4;
                midlet.gameCanvas.state = 2;
                break;

            case 4:
                midlet.gameCanvas.setSpeed5();
                midlet.gameCanvas.cupLevel = 5;
                midlet.gameCanvas.state = 2;
                break;

            case 5:
                midlet.gameCanvas.setSpeed6();
                midlet.gameCanvas.cupLevel = 6;
                midlet.gameCanvas.state = 2;
                break;

            case 6:
                midlet.gameCanvas.setSpeed7();
                midlet.gameCanvas.cupLevel = 7;
                midlet.gameCanvas.state = 2;
                break;

            case 7:
                midlet.gameCanvas.setSpeed8();
                midlet.gameCanvas.cupLevel = 8;
                midlet.gameCanvas.state = 2;
                break;

            case 8:
                midlet.gameCanvas.setSpeed8Alt();
                midlet.gameCanvas.cupLevel = 9;
                midlet.gameCanvas.state = 2;
                break;

            default:
                break;
            }
            // nextScreen 2 accompanies each switch to the game canvas.
            nextScreen = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
        } else
        if(HollyhooterVollerballCup_N60.screen == 910)
        {
            // After the scorecard, select opens the submit-score page.
            HollyhooterVollerballCup_N60.screen = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
        } else
        if(HollyhooterVollerballCup_N60.screen == 99999)
        {
            // The chosen country and the name from the name canvas go into slot 5 with the current
            // result before the name canvas images are freed.
            midlet.nameCanvas.country = countries[letterIndex][countryIndex];
            midlet.menuCanvas.scores[5] = midlet.gameCanvas.winPercent;
            midlet.menuCanvas.playerNames[5] = midlet.nameCanvas.name;
            midlet.nameCanvas.releaseImages();
            // Ranks the entry into the stored table, so Top Score shows it at once and after a
            // restart.
            midlet.progress.save();
            // wantsSubmit, set on screen 13 or 11, decides whether the score is handed to the
            // score form or the player returns to the main menu.
            if(wantsSubmit)
            {
                HollyhooterVollerballCup_N60.screen = 11;
                midlet.scoreForm.addScore(midlet.gameCanvas.winPercent, midlet.nameCanvas.name);
                midlet.display.setCurrent(midlet.scoreForm);
            } else
            {
                HollyhooterVollerballCup_N60.screen = 2;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
        }
        // Runs after every branch, including screens that matched none of the cases above.
        pageIndex = 0;
        cupIndex = 0;
    }


    /**
     * Draws a white bar with black "LOADING..." text over the bottom 20 pixels, leaving the rest
     * of the frame untouched.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, midlet.height - 20, midlet.width, 20);
        g.setColor(0, 0, 0);
        g.drawString("LOADING...", midlet.width / 2, midlet.height - 18, 17);
    }


    private void drawPagedText(Graphics g, String text[], int top, int lines)
    {
        // Rounds up: 10 lines at 4 per page gives 3 pages; 8 lines at 10 per page gives 1.
        pageCount = text.length % lines == 0 ? text.length / lines : text.length / lines + 1;
        if(pageIndex < 1)
            pageIndex = 1;
        if(pageIndex > pageCount)
            pageIndex = pageCount;
        // First line of the page: page 3 with 4 lines per page starts at index 8.
        int i = pageIndex * lines - lines;
        do
        {
            if(i >= pageIndex * lines)
                break;
            TextPainter.draw(g, text[i], midlet.width / 2, top + (i - pageIndex * lines + lines) * 13, 20);
            // Jumping i past the page end stops the loop after the last line of a short final
            // page. Example: 10 lines, 4 per page, page 3 draws indexes 8 and 9, then i becomes
            // 101 and the loop breaks.
            if(i == text.length - 1)
                i = 100;
            i++;
        } while(true);
        // The first page shows only the marker drawn lower, the last page only the one drawn
        // higher, and middle pages both; a single page shows neither.
        if(pageIndex == 1 && pageCount != 1)
            TextPainter.draw(g, "}", midlet.width - 18, midlet.height - 20, 20);
        else
        if(pageIndex == pageCount && pageCount != 1)
            TextPainter.draw(g, "{", midlet.width - 18, midlet.height - 25, 20);
        else
        if(pageCount > 1)
        {
            TextPainter.draw(g, "{", midlet.width - 18, midlet.height - 25, 20);
            TextPainter.draw(g, "}", midlet.width - 18, midlet.height - 20, 20);
        }
    }

    /**
     * Reads the stored table as
     * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5, an optional $
     * section, and a final digit. Each field is cut at the first occurrence of its delimiter, so
     * names must not contain any of them. Example: "Ann@40/Bo*30~Cy^20(Di)10!Ed#5%Me&0$info2"
     * gives Ann 40 through Ed 5, slot 5 Me with 0, extraInfo "info" and cupCount 2.
     */
    final void parseScores(String s)
    {
        try
        {
            // A missing delimiter or non-numeric score throws; the exception is printed and
            // parsing stops, keeping the fields already filled.
            playerNames[0] = s.substring(0, s.indexOf('@'));
            scores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            playerNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            scores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            playerNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            scores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            playerNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            scores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            playerNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            scores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            playerNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            // With a $ section, score 5 ends at '$' and everything after '$' is kept as extraInfo
            // for now.
            if(s.indexOf("$") != -1)
            {
                scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
                midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length());
            } else
            {
                scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length() - 1));
            }
            // With a $ section, extraInfo is set again without the final character, which is kept
            // for cupCount alone.
            if(s.indexOf("$") != -1)
                midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length() - 1);
            // the last character holds the number of unlocked cups
            cupCount = Integer.parseInt(s.substring(s.length() - 1));
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Gives access to the display, the other canvases, shared fonts, counters and cupState.
     */
    HollyhooterVollerballCup_N60 midlet;
    /**
     * Highest selectable cup index, read from the last character in parseScores, so it ranges 0 to
     * 9.
     */
    int cupCount;
    /**
     * Written by drawPagedText for the text last drawn.
     */
    int pageCount;
    Image loadingImage;
    Image introImage;
    Image buttonSelected;
    Image buttonNormal;
    Image panelImage;
    Image menuBackground;
    Image titleImage;
    Image arrowImage;
    /**
     * 1-based once drawPagedText has clamped it; handleSelect resets it to 0, which that clamp
     * turns into page one.
     */
    public int pageIndex;
    /**
     * Counts 0 to 120 in steps of 5, which fits within a byte's maximum of 127.
     */
    byte loadProgress;
    /**
     * Checked before select and navigation keys but never set in this class.
     */
    boolean inputLocked;
    /**
     * Set when the player chooses to submit (or by the '#' path to false) and read when the
     * country is confirmed.
     */
    boolean wantsSubmit;
    /**
     * True only between returning to the pause menu (screen 15) and starting a new game.
     */
    boolean canContinue;
    /**
     * Parallel to scores: slots 0 to 4 are the top five names, slot 5 the current player's.
     */
    String playerNames[] = {
        "A", "B", "C", "D", "E", "F"
    };
    int scores[];
    String mainMenuItems[];
    String cupNames[];
    String pauseMenuItems[];
    /**
     * Holds the text array of the paged screen last painted.
     */
    String textLines[];
    int mainMenuIndex;
    int pauseMenuIndex;
    /**
     * Set to 0 on returning to the menus and to 2 before switching to the game canvas; screen 23
     * draws only when it is 0.
     */
    int nextScreen;
    /**
     * Ranges 0 to cupCount during navigation; reset to 0 after every select.
     */
    int cupIndex;
    String alphabet[];
    String countries[][];
    /**
     * Index into both alphabet and countries, kept within 0 to 25 by the left and right keys.
     */
    int letterIndex;
    int countryIndex;
}
