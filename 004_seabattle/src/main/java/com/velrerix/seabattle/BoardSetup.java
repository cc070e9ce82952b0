/*
 * Builds the two fleets on 9-row by 10-column boards held in static arrays, so AiPlayer and the
 * game screens work on the same state. setShipCounts sets how many ships of each size 1..4 a mode
 * uses, ten in every mode. The placement loops draw random cells and orientations and reject those
 * that leave the board or come within one cell of a ship. Each accepted ship gets its cells set to
 * 1 by markShip and a row in the ship table. markShip's sizeCounter drives the step from one size
 * to the next, and a computer layout that cannot fit its last ship is wiped and redone.
 */
package com.velrerix.seabattle;

import java.util.Random;

/**
 * Handles board setup and ship placement
 * @class BoardSetup
 */

public class BoardSetup {
    
    public static boolean setupComplete = false;
    public static boolean playerReady = false;
    /**
     * Set by generateLayout and cleared by SeaBattle.startGame.
     */
    public static boolean active = false;
    
    /**
     * Ships of the current size placed so far; markShip raises it and the placement loops compare
     * it with shipSizes.
     */
    public byte sizeCounter = 0;
    /**
     * Computer ships placed, 0..10; also the next free row of computerShips.
     */
    public static byte placedShips = 0;
    
    private Random random = null;
    
    /**
     * Indexed by ship size 1..4, holding how many ships of that size; index 0 is forced to 0 so
     * placement begins at size 1.
     */
    public static byte[] shipSizes = new byte[5];
    /**
     * Grids are [row 0..8][column 0..9]; placement writes 0 and 1, and shots later write 2, 3 and
     * 4.
     */
    public static byte[][] playerGrid = new byte[9][10];
    public static byte[][] computerGrid = new byte[9][10];
    /**
     * One row per ship: row, column, orientation, size, sunk flag.
     */
    public static byte[][] computerShips = new byte[10][5];
    public static byte[][] playerShips = new byte[10][5];
    
    /**
     * Set by placeComputerShips only once all ten ships fit; generateLayout loops until then.
     */
    private boolean layoutDone;
    boolean placementFinished;
    
    public BoardSetup() {
        random = new Random();
    }
    
    /**
     * mode is compared with the char values 1, 2 and 3, not the digits, and only those build a
     * computer fleet. placeComputerShips is retried until one call fits every ship. Every mode
     * then clears the player board and sizeCounter.
     */
    public void generateLayout(char mode) {
        setShipCounts(mode);
        if (mode == 1 || mode == 2 || mode == 3) {
            clearGrids(computerGrid, computerShips);
            placedShips = 0;
            active = true;
            layoutDone = false;
            while (!layoutDone) {
                placeComputerShips();
            }
            layoutDone = false;
        }
        sizeCounter = 0;
        clearGrids(playerGrid, playerShips);
    }
    
    public void clearGrids(byte[][] grid, byte[][] ships) {
        for (byte i = 0; i < 9; i++) {
            for (byte j = 0; j < 10; j++) {
                grid[i][j] = 0;
            }
        }
        for (byte i = 0; i < 10; i++) {
            ships[i][0] = 0;
            ships[i][1] = 0;
            ships[i][2] = 0;
            ships[i][3] = 0;
            ships[i][4] = 0;
        }
    }
    
    /**
     * Mode 1 and any unknown mode give four 1-cell, three 2-cell, two 3-cell and one 4-cell ship
     * (20 cells). Mode 2 gives 4, 4, 1 and 1 ships (19 cells), and mode 3 gives 5, 3, 1 and 1 (18
     * cells).
     */
    public void setShipCounts(char mode) {
        switch (mode) {
            case 1:
                shipSizes[1] = 4;
                shipSizes[2] = 3;
                shipSizes[3] = 2;
                shipSizes[4] = 1;
                break;
            case 2:
                shipSizes[1] = 4;
                shipSizes[2] = 4;
                shipSizes[3] = 1;
                shipSizes[4] = 1;
                break;
            case 3:
                shipSizes[1] = 5;
                shipSizes[2] = 3;
                shipSizes[3] = 1;
                shipSizes[4] = 1;
                break;
            default:
                shipSizes[1] = 4;
                shipSizes[2] = 3;
                shipSizes[3] = 2;
                shipSizes[4] = 1;
                break;
        }
    }
    
    /**
     * Places ships from size 1 up to size 4, so the single largest ship goes in last, when the
     * board is fullest. In mode 1, sizeCounter reaches 4 after four 1-cell ships and the loop
     * moves to size 2, continuing until placedShips is 10.
     */
    public void placeComputerShips() {
        int column = 0;
        int row = 0;
        byte currentSize = 0;
        byte attempts = 0;
        int orientation = 0;
        
        // currentSize was just set to 0, so every call restarts counting at the first size.
        if (currentSize == 0) {
            sizeCounter = 0;
            shipSizes[0] = 0;
        }
        
        while (placedShips < 10) {
            // With shipSizes[0] at 0, the first pass moves straight to size 1.
            if (sizeCounter >= shipSizes[currentSize]) {
                sizeCounter = 0;
                currentSize++;
                if (currentSize > 4) {
                    break;
                }
            }
            
            // Only draws for the size-4 ship count toward the limit of 70. Past it the board is
            // wiped and the method returns without setting layoutDone, so generateLayout starts
            // over.
            if (currentSize == 4) {
                if ((attempts++) >= 70) {
                    clearGrids(computerGrid, computerShips);
                    placedShips = 0;
                    return;
                }
            }
            
            // The row is 0..8 and the column 0..9; orientation 0 is across and 1 down.
            row = (byte)(Math.abs(random.nextInt()) % 9);
            column = (byte)(Math.abs(random.nextInt()) % 10);
            orientation = (byte)(Math.abs(random.nextInt()) % 2);
            
            if (isOutOfBounds(row, column, orientation, currentSize)) {
                continue;
            }
            if (overlapsShip(row, column, orientation, currentSize, 0)) {
                continue;
            }
            
            markShip(row, column, orientation, currentSize, 0);
            computerShips[placedShips][0] = (byte)row;
            computerShips[placedShips][1] = (byte)column;
            computerShips[placedShips][2] = (byte)orientation;
            computerShips[placedShips][3] = (byte)currentSize;
            // The post-increment stores the sunk flag in the current row and then advances
            // placedShips.
            computerShips[placedShips++][4] = (byte)0;
        }
        layoutDone = true;
    }
    
    /**
     * Random layout for the player's board, following the same steps as placeComputerShips but
     * counting ships in a local, so every call starts from an empty board. After 70 failed draws
     * for the size-4 ship it returns with the board cleared and none of the flags below set.
     */
    public void placePlayerShips() {
        int column = 0;
        int row = 0;
        int orientation = 0;
        byte currentSize = 0;
        byte attempts = 0;
        byte count = 0;
        
        clearGrids(playerGrid, playerShips);
        
        if (currentSize == 0) {
            sizeCounter = 0;
            shipSizes[0] = 0;
        }
        
        while (count < 10) {
            if (sizeCounter >= shipSizes[currentSize]) {
                sizeCounter = 0;
                currentSize++;
                if (currentSize > 4) {
                    break;
                }
            }
            
            if (currentSize == 4) {
                if ((attempts++) >= 70) {
                    clearGrids(playerGrid, playerShips);
                    count = 0;
                    return;
                }
            }
            
            row = (byte)(Math.abs(random.nextInt()) % 9);
            column = (byte)(Math.abs(random.nextInt()) % 10);
            orientation = (byte)(Math.abs(random.nextInt()) % 2);
            
            if (isOutOfBounds(row, column, orientation, currentSize)) {
                continue;
            }
            if (overlapsShip(row, column, orientation, currentSize, 1)) {
                continue;
            }
            
            markShip(row, column, orientation, currentSize, 1);
            playerShips[count][0] = (byte)row;
            playerShips[count][1] = (byte)column;
            playerShips[count][2] = (byte)orientation;
            playerShips[count][3] = (byte)currentSize;
            playerShips[count++][4] = (byte)0;
        }
        
        // Only a full layout reaches here: it puts the cursor at row 3, column 4 and sets the
        // flags marking setup complete and the battle started.
        placementFinished = true;
        BattleCanvas.readyToPlace = false;
        BattleCanvas.shipPlaced = false;
        BattleCanvas.cursorRow = 3;
        BattleCanvas.cursorCol = 4;
        BattleCanvas.battleMode = true;
        setupComplete = true;
        BattleCanvas.startBattle = true;
        SeaBattle.battleStarted = true;
    }
    
    /**
     * Across, the last column is column+size-1 and must be under 10; down, the last row
     * row+size-1 must be under 9. Example: across at column 7 with size 4 ends
     * at 10 and is rejected.
     */
    public boolean isOutOfBounds(int row, int column, int orientation, int size) {
        switch (orientation) {
            case 0:
                if (row >= 9 || column + size - 1 >= 10) {
                    return true;
                }
                return false;
            case 1:
                if (row + size - 1 >= 9 || column >= 10) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }
    
    /**
     * Tests the ship's cells plus a one-cell margin, clipped to the board, for any 1, so no two
     * ships touch, not even at a corner. The upper bounds rowMax and columnMax are exclusive.
     */
    public boolean overlapsShip(int row, int column, int orientation, int size, int playerId) {
        int rowMin = 0;
        int columnMin = 0;
        int rowMax = 0;
        int columnMax = 0;
        
        rowMin = (row - 1 >= 0) ? (row - 1) : row;
        columnMin = (column - 1 >= 0) ? (column - 1) : column;
        
        switch (orientation) {
            case 0:
                // Across example: row 8 gives rowMax 9, so rows 7..8 are checked; row 3 gives rows
                // 2..4.
                rowMax = (row + 1 >= 9) ? (row + 1) : (row + 2);
                // Column 6 with size 4 would put the margin's end at 11, so columnMax is 10 and
                // columns 5..9 are read.
                columnMax = (column + size + 1 > 10) ? (column + size) : (column + size + 1);
                switch (playerId) {
                    case 0:
                        for (int i = rowMin; i < rowMax; i++) {
                            for (int j = columnMin; j < columnMax; j++) {
                                if (computerGrid[i][j] == 1) {
                                    return true;
                                } else if (computerGrid[i][j] == 0) {
                                }
                            }
                        }
                        return false;
                    case 1:
                        for (int i = rowMin; i < rowMax; i++) {
                            for (int j = columnMin; j < columnMax; j++) {
                                if (playerGrid[i][j] == 1) {
                                    return true;
                                } else if (playerGrid[i][j] == 0) {
                                }
                            }
                        }
                        return false;
                    default:
                        break;
                }
                break;
            case 1:
                // Down example: row 5 with size 4 gives 10 > 9, so rowMax is 9 and rows 4..8 are
                // read.
                rowMax = (row + size + 1 > 9) ? (row + size) : (row + size + 1);
                // Column 9 gives columnMax 10, so columns 8..9 are read.
                columnMax = (column + 1 >= 10) ? (column + 1) : (column + 2);
                switch (playerId) {
                    case 0:
                        for (int i = rowMin; i < rowMax; i++) {
                            for (int j = columnMin; j < columnMax; j++) {
                                if (computerGrid[i][j] == 1) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    case 1:
                        for (int i = rowMin; i < rowMax; i++) {
                            for (int j = columnMin; j < columnMax; j++) {
                                if (playerGrid[i][j] == 1) {
                                    return true;
                                }
                            }
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * Sets each covered cell to 1 with OR and adds one to sizeCounter, which moves the placement
     * loops on to the next size. Bounds are not checked here, so isOutOfBounds must pass first.
     */
    public void markShip(int row, int column, int orientation, int size, int playerId) {
        switch (playerId) {
            case 0:
                for (int i = 0; i < size; i++) {
                    if (orientation == 0) {
                        computerGrid[row][column + i] |= 1;
                    } else if (orientation == 1) {
                        computerGrid[row + i][column] |= 1;
                    }
                }
                sizeCounter++;
                break;
            case 1:
                for (int i = 0; i < size; i++) {
                    if (orientation == 0) {
                        playerGrid[row][column + i] |= 1;
                    } else if (orientation == 1) {
                        playerGrid[row + i][column] |= 1;
                    }
                }
                sizeCounter++;
                break;
            default:
                break;
        }
    }
}
