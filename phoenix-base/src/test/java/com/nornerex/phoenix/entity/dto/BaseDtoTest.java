/*
 * Checks that BaseDto.toModel builds the requested model class and copies property values whose
 * names appear on both the DTO and the model.
 */
package com.nornerex.phoenix.entity.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornerex.phoenix.entity.base.BaseModel;

import org.junit.Test;

public class BaseDtoTest {

    public static class UserDto extends BaseDto {
        /**
         * Preset so the copy has a value to carry; remark has no counterpart on UserModel, so it
         * has nowhere to go.
         */
        private String name = "ann";
        private String remark = "dto only";
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
    }

    public static class UserModel extends BaseModel {
        private String name;
        private String code;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    @Test
    public void copiesSameNamedProperties() throws Exception {
        UserModel model = new UserDto().toModel(UserModel.class);
        assertEquals("ann", model.getName());
        // code exists only on the model, so nothing fills it and it stays null.
        assertNull(model.getCode());
    }
}
