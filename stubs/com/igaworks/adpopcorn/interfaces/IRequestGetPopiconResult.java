// Stand-in for the IGAWorks AdPOPcorn popicon answer (the ad service is not rebuilt).
package com.igaworks.adpopcorn.interfaces;

public interface IRequestGetPopiconResult {
}
