// Stands in for the Tapsell Plus ad SDK's error model (ad service, plain stand-in); the blank
// stand-in ads never fail, so none is ever made.
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
